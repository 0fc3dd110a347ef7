/*
 * Holds the inputs that survey targeting reads: which screens are open and when each was first
 * entered, the screen orientation, user traits, locale, the last event name and whether any survey
 * has been shown. Every change goes through update with one TargetingStateAction, and callers read
 * the values through read-only getters. The screen set is replaced on each change rather than
 * edited, so a set read earlier keeps its old contents.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.targeting.TargetingStateAction.EnterScreen
import com.talsano.surveys.targeting.TargetingStateAction.InvokeEvent
import com.talsano.surveys.targeting.TargetingStateAction.LeaveScreen
import com.talsano.surveys.targeting.TargetingStateAction.UpdateLocale
import com.talsano.surveys.targeting.TargetingStateAction.UpdateScreenOrientation
import com.talsano.surveys.targeting.TargetingStateAction.UpdateSurveyPresentation
import com.talsano.surveys.targeting.TargetingStateAction.UpdateTraits
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.TimestampProvider
import java.util.Locale

internal class TargetingState(
    private val timestampProvider: TimestampProvider,
    initialScreenOrientation: ScreenOrientation
) {
    /**
     * Holds each screen name at most once, because enterScreen skips names that are already
     * present.
     */
    private var _activeScreens: Set<ActiveScreen> = hashSetOf()

    val activeScreens
        get() = _activeScreens

    private var _currentScreenOrientation = initialScreenOrientation

    val currentScreenOrientation
        get() = _currentScreenOrientation

    private var _currentTraits = listOf<UserTrait>()

    val currentTraits
        get() = _currentTraits

    /**
     * Starts from the JVM default locale at construction, and clear() keeps it.
     */
    private var _currentLocale: Locale = Locale.getDefault()

    val currentLocale
        get() = _currentLocale

    private var _eventName: String? = null

    val eventName
        get() = _eventName

    private var _wasAnySurveyPresented = false

    val wasAnySurveyPresented
        get() = _wasAnySurveyPresented

    /**
     * Each action overwrites one field. UpdateSurveyPresentation can only set the flag to true,
     * and only clear() sets it back. InvokeEvent may store null.
     */
    fun update(action: TargetingStateAction) {
        when (action) {
            is EnterScreen -> enterScreen(action.screenName)
            is LeaveScreen -> leaveScreen(action.screenName)
            is UpdateTraits -> _currentTraits = action.traits
            is UpdateLocale -> _currentLocale = action.locale
            is UpdateScreenOrientation -> _currentScreenOrientation = action.screenOrientation
            is InvokeEvent -> _eventName = action.eventName
            is UpdateSurveyPresentation -> _wasAnySurveyPresented = true
        }
    }

    private fun enterScreen(screenName: String) {
        // Entering a screen that is already active keeps its first timestamp: entering "Home" at
        // 1000 and again at 5000 leaves 1000.
        val activeScreen = _activeScreens.firstOrNull { it.screenName == screenName }

        if (activeScreen == null) {
            _activeScreens = _activeScreens.plus(
                ActiveScreen(
                    screenName,
                    timestampProvider.currentTimeMillis(),
                )
            )
        }
    }

    /**
     * Leaving a screen that is not active changes nothing.
     */
    private fun leaveScreen(screenName: String) {
        val screenToDisable = _activeScreens.firstOrNull { it.screenName == screenName }
        if (screenToDisable != null) {
            _activeScreens = _activeScreens.minus(screenToDisable)
        }
    }

    /**
     * Resets the per-session values but leaves the locale and orientation untouched.
     */
    fun clear() {
        _activeScreens = emptySet()
        _currentTraits = emptyList()
        _eventName = null
        _wasAnySurveyPresented = false
    }
}
