/*
 * Reads screen facts for layout code: whether the configuration is landscape, and the window width
 * in pixels. The width comes from the window metrics on API 30 and later, or from the default
 * display on older versions.
 */
package com.talsano.surveys.utils

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

internal object ScreenUtils {

    fun isLandscape(resources: Resources): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * The window width in px.
     */
    @Suppress("DEPRECATION")
    fun getScreenWidth(windowManager: WindowManager): Int {
        // currentWindowMetrics exists only from API 30 on.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds.width()
        } else {
            val metrics = DisplayMetrics()
            // getMetrics fills the DisplayMetrics passed in.
            windowManager.defaultDisplay.getMetrics(metrics)
            metrics.widthPixels
        }
    }
}
