/*
 * Tracks the screen orientation. Callers can read it on demand or observe changes. A callback is
 * registered on the context once, when the instance is built. It compares each new configuration's
 * orientation with the last one seen, and only logs and notifies observers when they differ.
 * Configuration changes that keep the orientation emit nothing.
 */
package com.talsano.surveys.utils

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.targeting.ScreenOrientation

/**
 * Reads the orientation from the context's configuration; anything but landscape counts as
 * portrait.
 */
class ScreenOrientationProviderImpl(
    private val context: Context,
    private val logger: Logger
) : ScreenOrientationProvider {

    private val orientationObservable = Observable<ScreenOrientation>()

    /**
     * Set before init runs, since initialisers and init blocks execute in declaration order.
     * Volatile so a write from the callback is seen on any thread.
     */
    @Volatile
    private var lastOrientation: ScreenOrientation = getCurrentOrientation()

    init {
        context.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val orientation = newConfig.toScreenOrientation()
                if (orientation != lastOrientation) {
                    lastOrientation = orientation
                    logger.log("Screen orientation changed to $orientation")
                    orientationObservable.notifyObservers(orientation)
                }
            }

            override fun onLowMemory() {}
        })
    }

    override fun getCurrentOrientation(): ScreenOrientation =
        context.resources.configuration.toScreenOrientation()

    override fun observeOrientationChanges(): Observable<ScreenOrientation> = orientationObservable

    /**
     * Undefined and square orientations also map to PORTRAIT.
     */
    private fun Configuration.toScreenOrientation(): ScreenOrientation =
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenOrientation.LANDSCAPE
        } else {
            ScreenOrientation.PORTRAIT
        }
}
