/*
 * Hosts the survey screen for the SDK singleton. onCreate copies the display engine and error
 * displayer from Talsano.instance and registers this activity as the engine's finish listener
 * under a per-instance UUID. It then subscribes to next-question updates, and each displayer
 * delivered to the observer attaches itself to this activity. The activity closes at once when the
 * SDK is not initialized or the engine has no current survey. onDestroy undoes the subscription
 * and the listener registration.
 */
package com.talsano.surveys;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.talsano.surveys.entities.survey.theme.ThemeType;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.presentation.base.ActivityFinishListener;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.ErrorDisplayer;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.UUID;

public class SurveyActivity extends AppCompatActivity implements ActivityFinishListener {

    /**
     * Both stay null when onCreate finishes early because the SDK is not initialized, which is why
     * onDestroy checks for null.
     */
    private DisplayEngine displayEngine;
    private ErrorDisplayer errorDisplayer;

    /**
     * Kept in a field so that onDestroy can remove the same observer instance it added.
     */
    private Observable.Observer<SurveyPointDisplayer> surveyPointObserver = new Observable.Observer<SurveyPointDisplayer>() {
        @Override
        public void update(SurveyPointDisplayer pointDisplayer) {
            pointDisplayer.attachToActivity(SurveyActivity.this);
        }
    };

    /**
     * Random for each activity instance; it is the key this instance registers its finish listener
     * under and later clears it by.
     */
    private final String activityUUID = UUID.randomUUID().toString();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Talsano.instance == null) {
            finish();
            return;
        }
        // Fades this activity in and gives the activity underneath no exit animation.
        overridePendingTransition(android.R.anim.fade_in, 0);
        displayEngine = Talsano.instance.displayEngine;
        errorDisplayer = Talsano.instance.errorDisplayer;
        // Registered before the current-survey check, so an activity that finishes at the next
        // step still gets cleared in onDestroy, because displayEngine is already non-null by then.
        displayEngine.setActivityFinishListener(this, activityUUID);

        if (displayEngine.getCurrentSurvey() == null ) {
            finish();
            return;
        }

        // Lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_survey);
        // Comes after setContentView, so any displayer attached by the observer finds this
        // activity's layout already in place.
        displayEngine.observeNextQuestion().addObserver(surveyPointObserver);
        registerOnBackPressedCallback();
    }

    private void registerOnBackPressedCallback() {
        // Enabled from the start, so a back press never finishes the activity directly; it goes to
        // the engine's surveyClosed instead.
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        displayEngine.surveyClosed();
                    }
                }
        );
    }

    public DisplayEngine getDisplayEngine() {
        return displayEngine;
    }

    public ErrorDisplayer getErrorDisplayer() {
        return errorDisplayer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (displayEngine != null) {
            displayEngine.observeNextQuestion().removeObserver(surveyPointObserver);
            displayEngine.clearActivityFinishListener(activityUUID);
        }
    }

    @Override
    public void finishActivity() {
        // Micro-themed surveys slide out to the bottom; the transition override must follow
        // finish() to apply to this exit.
        finish();
        if (isCurrentSurveyMicroThemed()) {
            overridePendingTransition(0, R.anim.slide_out_bottom);
        }
    }

    private boolean isCurrentSurveyMicroThemed() {
        // Returns false when the engine no longer has a current survey.
        return  displayEngine.getCurrentSurvey() != null &&
                ThemeType.MICRO.equals(displayEngine.getCurrentSurvey().getTheme().type);
    }
}
