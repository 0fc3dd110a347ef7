/*
 * Decides when a survey from the current workspace should be shown. It rebuilds per-survey
 * condition containers and screen timers whenever the workspace changes. It feeds every screen,
 * event, trait, locale and orientation change into the shared targeting state. After each such
 * change it runs a challenge that asks the targeting logic which survey qualifies, then hands the
 * first match to the display engine. Workspace swaps and screen and event calls share this
 * object's monitor. The container list is guarded by a separate challenge lock.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.helpers.LocaleProvider
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.targeting.ScreenTimer
import com.talsano.surveys.targeting.SurveyConditionsContainer
import com.talsano.surveys.targeting.SurveyConditionsContainerFactory
import com.talsano.surveys.targeting.TargetingLogic
import com.talsano.surveys.targeting.TargetingState
import com.talsano.surveys.targeting.TargetingStateAction
import com.talsano.surveys.targeting.TargetingTimer
import com.talsano.surveys.utils.ScreenOrientationProvider
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val MILLIS_IN_SECOND = 1000L
/**
 * Orientation changes are debounced by this long: two rotations one second apart give a single
 * challenge three seconds after the second.
 */
private const val SCREEN_ORIENTATION_CHALLENGE_DELAY_MS = 3000L

internal class TargetingEngine(
    private val displayEngine: DisplayEngine,
    private val targetingState: TargetingState,
    private val targetingLogic: TargetingLogic,
    private val targetingTimer: TargetingTimer,
    private val surveyConditionsContainerFactory: SurveyConditionsContainerFactory,
    private val logger: Logger,
    persistenceManager: PersistenceManager,
    localeProvider: LocaleProvider,
    screenOrientationProvider: ScreenOrientationProvider,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    /**
     * List order decides priority, because the challenge takes the first qualifying container. It
     * is rebuilt in the workspace's survey order.
     */
    private val surveysContainer = Collections.synchronizedList(mutableListOf<SurveyConditionsContainer>())
    private var currentWorkspace: Workspace? = null
    private val challengeLock = Object()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so clearAll can cancel
     * children and the scope still accepts later launches.
     */
    private val coroutineScope = CoroutineScope(mainDispatcher + SupervisorJob())
    private var scheduledScreenOrientationChallenge: Job? = null

    init {
        persistenceManager.observeWorkspace().addObserver {
            // Same monitor as the @Synchronized methods, so screen and event updates never
            // interleave with a workspace swap. Containers and timers are rebuilt before the
            // challenge, so it sees the new workspace; the challenge lock keeps a challenge from
            // another thread off the list while it is refilled.
            synchronized(this) {
                synchronized(challengeLock) { updateTargetingEngine(it) }
                updateTargetingTimer(it)
                targetingTimer.schedule(targetingState.activeScreens) { challengeSurveys() }
                challengeSurveys()
            }
        }
        // Unlike the workspace observer, this runs without the object monitor and relies only on
        // the challenge lock inside challengeSurveys.
        persistenceManager.observeTraits().addObserver {
            targetingState.update(TargetingStateAction.UpdateTraits(it))
            challengeSurveys()
        }
        localeProvider.observeLocale().addObserver {
            targetingState.update(TargetingStateAction.UpdateLocale(it))
            challengeSurveys()
        }
        screenOrientationProvider.observeOrientationChanges().addObserver {
            targetingState.update(TargetingStateAction.UpdateScreenOrientation(it))

            // Re-check surveys only once the orientation has settled for a while
            scheduledScreenOrientationChallenge?.cancel()
            scheduledScreenOrientationChallenge = coroutineScope.launch {
                delay(SCREEN_ORIENTATION_CHALLENGE_DELAY_MS)
                challengeSurveys()
            }
        }
    }

    /**
     * Clears before assigning, so a null workspace or one without surveys leaves an empty list and
     * no survey can qualify.
     */
    private fun updateTargetingEngine(workspace: Workspace?) {
        surveysContainer.clear()
        currentWorkspace = workspace

        currentWorkspace?.surveys?.forEach { survey ->
            val surveyContainer = surveyConditionsContainerFactory.createContainerForSurvey(survey)
            surveysContainer.add(surveyContainer)
        }
    }

    private fun updateTargetingTimer(workspace: Workspace?) {
        targetingTimer.clear()

        if (workspace == null) return
        // Null conditions count as none. A screen condition with values a and b and delayInSeconds
        // 2 yields timers (a, 2000 ms) and (b, 2000 ms).
        val screenConditions = workspace.surveys
            .flatMap { it.conditions ?: listOf() }
            .filter { it.conditionType == "screen" }
            .flatMap { c -> c.values.map { ScreenTimer(screenName = it, screenDelayInMillis = c.delayInSeconds * MILLIS_IN_SECOND) } }
            .toSet()

        targetingTimer.setScreenConditions(screenConditions)
    }

    @Synchronized
    fun userEntersScreen(screen: String) {
        targetingState.update(TargetingStateAction.EnterScreen(screen))
        // Scheduling comes after the state update so the timer sees the screen set that includes
        // the new screen.
        targetingTimer.schedule(targetingState.activeScreens) { challengeSurveys() }
        challengeSurveys()
    }

    @Synchronized
    fun userLeavesScreen(screen: String) {
        targetingState.update(TargetingStateAction.LeaveScreen(screen))
        targetingTimer.schedule(targetingState.activeScreens) { challengeSurveys() }
        challengeSurveys()
    }

    @Synchronized
    fun invokeEvent(eventName: String) {
        // The event only lasts for one challenge, because challengeSurveys resets it to null right
        // after evaluating.
        targetingState.update(TargetingStateAction.InvokeEvent(eventName))
        challengeSurveys()
    }

    @Synchronized
    fun clearAll() {
        // Survey containers and the current workspace are kept, so a later event or screen can
        // still trigger surveys.
        targetingState.clear()
        targetingTimer.clear()
        coroutineScope.coroutineContext.cancelChildren()
    }

    fun challengeSurveys() {
        synchronized(challengeLock) {
            // A null id here gives a null survey below, so nothing is shown.
            val surveyId = surveysContainer.firstOrNull { targetingLogic.shouldShowSurvey(it, targetingState) }?.surveyId
            val surveyToShow = currentWorkspace?.surveys?.firstOrNull { it.id == surveyId }
            // The event is reset whether or not a survey is found, so a past event cannot qualify
            // a survey on a later trigger.
            targetingState.update(TargetingStateAction.InvokeEvent(null))

            // A qualifying survey found while another is showing is dropped, not queued. Only a
            // later trigger re-evaluates it.
            if (surveyToShow != null && !displayEngine.isShowingSurvey) {
                logger.log("Survey ready to show: $surveyToShow")
                targetingState.update(TargetingStateAction.UpdateSurveyPresentation)
                displayEngine.showSurvey(surveyToShow)
            }
        }
    }
}
