package com.talsano.surveys.presentation.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops taps coming within a short window after the last accepted one.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {

    private static final long DEBOUNCE_INTERVAL_MS = 500;

    private long lastClickTime = -DEBOUNCE_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < DEBOUNCE_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        doClick(v);
    }

    public abstract void doClick(View v);
}
