package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.content.Intent;

import com.talsano.surveys.SurveyActivity;

import java.lang.ref.WeakReference;

/**
 * Starts the survey activity from the application context.
 */
public class TalsanoActivityLauncher {

    private final WeakReference<Context> contextReference;

    public TalsanoActivityLauncher(WeakReference<Context> contextReference) {
        this.contextReference = contextReference;
    }

    /**
     * Does nothing once the context has been collected.
     */
    public void launchSurveyActivity() {
        Context context = contextReference.get();
        if (context == null) {
            return;
        }
        // Started outside an activity, so it needs a new task.
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
