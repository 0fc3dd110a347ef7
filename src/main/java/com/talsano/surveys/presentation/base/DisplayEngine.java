package com.talsano.surveys.presentation.base;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.AnswerDetails;
import com.talsano.surveys.AnswersManager;
import com.talsano.surveys.EventManager;
import com.talsano.surveys.TextRecallingManager;
import com.talsano.surveys.components.surveyLogic.SurveyLogic;
import com.talsano.surveys.entities.survey.Survey;
import com.talsano.surveys.entities.survey.questions.SurveyPoint;
import com.talsano.surveys.entities.survey.theme.ColorScheme;
import com.talsano.surveys.entities.survey.theme.MicroColorScheme;
import com.talsano.surveys.entities.survey.theme.Theme;
import com.talsano.surveys.entities.survey.theme.ThemeSettings;
import com.talsano.surveys.helpers.BehaviourObservable;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.helpers.url.UrlBuilder;
import com.talsano.surveys.infrastructure.network.SurveyAnswer;
import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader;
import com.talsano.surveys.presentation.design.DesignFactory;
import com.talsano.surveys.presentation.design.DisplayDesignEngine;
import com.talsano.surveys.surveys.PresentationStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Runs the survey on screen: opens the activity, emits a displayer for each point, records the
 * answers and picks the next point, and ends or closes the survey.
 */
public class DisplayEngine {

    private static final String DEFAULT_ANSWER_COLOR = "#000000";
    private static final String DEFAULT_QUESTION_COLOR = "#000000";
    private static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";
    private static final String DEFAULT_BUTTON_COLOR = "#000000";

    private final TalsanoActivityLauncher activityLauncher;
    private final AnswersManager answersManager;
    private final EventManager eventManager;
    private final DisplayDesignEngine displayDesignEngine;
    private final TextRecallingManager textRecallingManager;
    private final UrlBuilder urlBuilder;
    private final TalsanoImageLoader imageLoader;
    private final SurveyLogic surveyLogic;
    private final Logger logger;
    private final CoroutineScope coroutineScope;

    /**
     * Replays the current point to the activity, which subscribes only after it is launched.
     */
    private final BehaviourObservable<SurveyPointDisplayer> nextQuestionObservable = new BehaviourObservable<>();

    @Nullable
    private volatile Survey currentSurvey;
    private volatile boolean isShowingSurvey = false;
    private ColorScheme colorScheme;
    private DesignFactory designFactory;

    @Nullable
    private ActivityFinishListener finishListener;
    @Nullable
    private String finishListenerUuid;

    public DisplayEngine(
            TalsanoActivityLauncher activityLauncher,
            AnswersManager answersManager,
            EventManager eventManager,
            DisplayDesignEngine displayDesignEngine,
            TextRecallingManager textRecallingManager,
            UrlBuilder urlBuilder,
            TalsanoImageLoader imageLoader,
            SurveyLogic surveyLogic,
            Logger logger
    ) {
        // Main.immediate: an answer's first synchronous part (the answer count) runs before the
        // next point is shown, so its progress counts the answer.
        this(activityLauncher, answersManager, eventManager, displayDesignEngine, textRecallingManager,
                urlBuilder, imageLoader, surveyLogic, logger, Dispatchers.getMain().getImmediate());
    }

    public DisplayEngine(
            TalsanoActivityLauncher activityLauncher,
            AnswersManager answersManager,
            EventManager eventManager,
            DisplayDesignEngine displayDesignEngine,
            TextRecallingManager textRecallingManager,
            UrlBuilder urlBuilder,
            TalsanoImageLoader imageLoader,
            SurveyLogic surveyLogic,
            Logger logger,
            CoroutineDispatcher dispatcher
    ) {
        this.activityLauncher = activityLauncher;
        this.answersManager = answersManager;
        this.eventManager = eventManager;
        this.displayDesignEngine = displayDesignEngine;
        this.textRecallingManager = textRecallingManager;
        this.urlBuilder = urlBuilder;
        this.imageLoader = imageLoader;
        this.surveyLogic = surveyLogic;
        this.logger = logger;
        // A supervisor job, so one failed answer does not cancel the later ones.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(SupervisorKt.SupervisorJob(null)));
    }

    public synchronized void showSurvey(@NonNull Survey survey) {
        Theme theme = survey.getTheme();
        currentSurvey = survey;
        // The workspace keeps the same Survey between showings: the progress starts again.
        survey.setAnswerCount(0);
        colorScheme = createColorScheme(theme != null ? theme.getSettings() : null);
        designFactory = displayDesignEngine.getDesignFactory(theme != null ? theme.type : null);
        isShowingSurvey = true;
        answersManager.surveySeen(survey, new Date());
        eventManager.surveySeen(survey.getId());
        nextQuestionObservable.notifyObservers(survey.getPoints().get(0).getDisplayer(this));
        activityLauncher.launchSurveyActivity();
    }

    public boolean isShowingSurvey() {
        return isShowingSurvey;
    }

    @Nullable
    public Survey getCurrentSurvey() {
        return currentSurvey;
    }

    public Observable<SurveyPointDisplayer> observeNextQuestion() {
        return nextQuestionObservable;
    }

    public synchronized void setActivityFinishListener(@NonNull ActivityFinishListener listener, @NonNull String uuid) {
        finishListener = listener;
        finishListenerUuid = uuid;
    }

    /**
     * Clears the listener only if it was registered under this uuid, so a finishing activity
     * does not clear the one of its successor.
     */
    public synchronized void clearActivityFinishListener(@NonNull String uuid) {
        if (uuid.equals(finishListenerUuid)) {
            finishListener = null;
            finishListenerUuid = null;
        }
    }

    /**
     * Records the answers of a point, then shows the next point or ends the survey.
     */
    void onAnswer(@NonNull SurveyAnswerAction action) {
        Survey survey = currentSurvey;
        if (survey == null) {
            return;
        }
        List<SurveyPoint> points = survey.getPoints();
        SurveyPoint point = findPoint(points, action.surveyPointId);
        if (point == null) {
            return;
        }
        SurveyPoint nextPoint = resolveNextPoint(points, point, action.nextSurveyPointId);

        List<SurveyAnswer> answers = new ArrayList<>();
        for (SurveyAnswer answer : action.answers) {
            if (answer != null) {
                // The last answers of a survey mark it as completed.
                if (nextPoint == null) {
                    answer.setFinished(true);
                }
                answers.add(answer);
            }
        }
        AnswerDetails answerDetails = new AnswerDetails(answers, point, survey);
        int maxPath = point.getMaxPath();
        Job answerJob = BuildersKt.launch(
                coroutineScope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                (scope, continuation) -> answersManager.questionAnswered(answerDetails, maxPath, continuation)
        );

        if (nextPoint == null) {
            finishSurvey();
        } else {
            // Shown once the answer is stored, so that its recall tags find it. Posted: the
            // submitting fragment still finishes its click (a CTA link reads its activity)
            // before the next point replaces it.
            answerJob.invokeOnCompletion(cause -> {
                new Handler(Looper.getMainLooper()).post(
                        () -> nextQuestionObservable.notifyObservers(nextPoint.getDisplayer(this)));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Back or the close button: reports the close, then finishes the activity.
     */
    public void surveyClosed() {
        Survey survey = currentSurvey;
        if (survey != null) {
            eventManager.surveyClosed(survey.getId());
        }
        finishSurvey();
    }

    /**
     * The activity reads the current survey while finishing, so it is cleared only afterwards.
     */
    private synchronized void finishSurvey() {
        if (finishListener != null) {
            finishListener.finishActivity();
        }
        currentSurvey = null;
        isShowingSurvey = false;
    }

    /**
     * The branch target if it exists, otherwise the next point in order; null ends the survey.
     */
    @Nullable
    private SurveyPoint resolveNextPoint(List<SurveyPoint> points, SurveyPoint point, @Nullable Long nextSurveyPointId) {
        if (nextSurveyPointId != null) {
            if (nextSurveyPointId == SurveyPoint.FINISH_SURVEY_NEXT_POINT_ID) {
                return null;
            }
            SurveyPoint target = findPoint(points, nextSurveyPointId);
            if (target != null) {
                return target;
            }
        }
        int nextIndex = points.indexOf(point) + 1;
        return nextIndex < points.size() ? points.get(nextIndex) : null;
    }

    @Nullable
    private static SurveyPoint findPoint(List<SurveyPoint> points, long id) {
        for (SurveyPoint point : points) {
            if (point.getId() == id) {
                return point;
            }
        }
        return null;
    }

    public boolean isSurveyFullScreen() {
        Survey survey = currentSurvey;
        return survey != null && PresentationStyle.FULLSCREEN.equals(survey.getSettings().getPresentationStyle());
    }

    public boolean shouldHideFooter() {
        Survey survey = currentSurvey;
        return survey != null && Boolean.TRUE.equals(survey.getSettings().getHideFooter());
    }

    /**
     * Like AnswersManager.calculateCompletionRate: the answers given so far against the longest
     * path left from this point.
     */
    public int getSurveyProgressInPercents(@NonNull SurveyPoint surveyPoint) {
        Survey survey = currentSurvey;
        int answerCount = survey != null ? survey.getAnswerCount() : 0;
        int total = answerCount + surveyPoint.getMaxPath();
        return total == 0 ? 0 : answerCount * 100 / total;
    }

    /**
     * The survey's own submit text, translated; null when it has none.
     */
    @Nullable
    String getSubmitText() {
        Survey survey = currentSurvey;
        if (survey == null || survey.getSettings().getMessages() == null) {
            return null;
        }
        return survey.getSettings().getMessages().getSubmitText();
    }

    String getPoweredByUrl() {
        return urlBuilder.getPoweredByUrl();
    }

    DesignFactory getDesignFactory() {
        return designFactory;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public TextRecallingManager getTextRecallingManager() {
        return textRecallingManager;
    }

    public TalsanoImageLoader getImageLoader() {
        return imageLoader;
    }

    public SurveyLogic getSurveyLogic() {
        return surveyLogic;
    }

    private MicroColorScheme createColorScheme(@Nullable ThemeSettings settings) {
        return new MicroColorScheme(
                parseColor(settings != null ? settings.getAnswerColor() : null, DEFAULT_ANSWER_COLOR),
                parseColor(settings != null ? settings.getQuestionColor() : null, DEFAULT_QUESTION_COLOR),
                parseColor(settings != null ? settings.getBackgroundColor() : null, DEFAULT_BACKGROUND_COLOR),
                parseColor(settings != null ? settings.getButtonColor() : null, DEFAULT_BUTTON_COLOR)
        );
    }

    private int parseColor(@Nullable String color, String defaultColor) {
        if (color != null) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                logger.logException(e);
            }
        }
        return Color.parseColor(defaultColor);
    }
}
