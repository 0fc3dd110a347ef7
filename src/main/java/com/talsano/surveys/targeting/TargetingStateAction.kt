/*
 * Lists the changes TargetingState.update accepts; each case carries the one value it writes, and
 * UpdateSurveyPresentation carries none since it only raises a flag.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.traits.UserTrait
import java.util.Locale

internal sealed interface TargetingStateAction {
    data class EnterScreen(val screenName: String) : TargetingStateAction
    data class LeaveScreen(val screenName: String) : TargetingStateAction
    data class UpdateTraits(val traits: List<UserTrait>) : TargetingStateAction
    data class UpdateLocale(val locale: Locale) : TargetingStateAction
    data class UpdateScreenOrientation(val screenOrientation: ScreenOrientation) : TargetingStateAction
    /**
     * A null name clears the stored event.
     */
    data class InvokeEvent(val eventName: String?) : TargetingStateAction
    object UpdateSurveyPresentation : TargetingStateAction
}
