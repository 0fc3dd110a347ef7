package com.talsano.surveys.utils

import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.targeting.ScreenOrientation

interface ScreenOrientationProvider {

    fun getCurrentOrientation(): ScreenOrientation

    /**
     * Emits the new orientation each time the configuration changes it.
     */
    fun observeOrientationChanges(): Observable<ScreenOrientation>
}
