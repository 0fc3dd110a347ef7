/*
 * Decides whether a survey may be shown for the current targeting state by checking two groups of
 * rules that must both pass: the survey's condition toggles and its audiences. Condition toggles
 * (event, screen, recurrence, one survey per session, chance) must all pass. Audiences pass when
 * any one of them passes, and within an audience the toggle results are combined with its AND or
 * OR relation. Recurrence checks read stored presentation times through the persistence manager
 * and compare them with the timestamp provider's clock. The chance roll is stored in the survey
 * container's cache, so later evaluations of the same survey reuse the first non-zero roll.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.PersistenceManager
import com.talsano.surveys.components.audienceLogic.UserFilterAudienceLogic
import com.talsano.surveys.entities.survey.SurveySettings
import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.infrastructure.storage.SurveyChanceResult
import com.talsano.surveys.targeting.toggles.AudienceToggle
import com.talsano.surveys.targeting.toggles.ConditionToggle
import com.talsano.surveys.targeting.toggles.EventConditionToggle
import com.talsano.surveys.targeting.toggles.KnownUserAudienceToggle
import com.talsano.surveys.targeting.toggles.LocaleAudienceToggle
import com.talsano.surveys.targeting.toggles.OneSurveyInASessionToggle
import com.talsano.surveys.targeting.toggles.PlatformAudienceToggle
import com.talsano.surveys.targeting.toggles.RecurrenceToggle
import com.talsano.surveys.targeting.toggles.ScreenConditionToggle
import com.talsano.surveys.targeting.toggles.ScreenOrientationAudienceToggle
import com.talsano.surveys.targeting.toggles.SurveyChanceToggle
import com.talsano.surveys.targeting.toggles.UserTraitsAudienceToggle
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.DateUtils
import com.talsano.surveys.utils.RandomGenerator
import com.talsano.surveys.utils.TimestampProvider
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

internal const val MILLIS_IN_SECOND = 1000

internal const val ANDROID_PLATFORM = "android"

/**
 * Holds no mutable state of its own; every decision is made from the passed-in containers,
 * persisted presentation data and the injected clock and random source.
 */
internal class TargetingLogic(
    private val persistenceManager: PersistenceManager,
    private val userFilterAudienceLogic: UserFilterAudienceLogic,
    private val timestampProvider: TimestampProvider,
    private val randomGenerator: RandomGenerator,
    private val logger: Logger
) {

    /**
     * Public entry point; the result is true only when both the condition toggles and the
     * audiences pass.
     */
    fun shouldShowSurvey(surveyContainer: SurveyConditionsContainer, targetingState: TargetingState): Boolean {
        return challengeSurveyConditions(surveyContainer, targetingState)
    }

    private fun challengeSurveyConditions(
        surveyContainer: SurveyConditionsContainer,
        targetingState: TargetingState
    ): Boolean {
        // Both checks always run, and every condition toggle is evaluated. A chance roll is
        // therefore made and cached even when another toggle or every audience fails.
        val conditionTogglesSatisfied = challengeConditionToggles(surveyContainer, targetingState)
        val anyAudienceSatisfied = challengeAudiences(surveyContainer, targetingState)

        return conditionTogglesSatisfied && anyAudienceSatisfied
    }

    private fun challengeConditionToggles(
        surveyContainer: SurveyConditionsContainer,
        targetingState: TargetingState
    ): Boolean {
        // The toggles are mapped eagerly, so every toggle runs even after one has failed. The
        // `when` is an expression without `else`, so each new subtype of the toggle type needs its
        // own branch here.
        val results = surveyContainer.conditionToggles.map {
            when (it) {
                is EventConditionToggle -> challengeEventToggle(it, targetingState.eventName)
                is ScreenConditionToggle -> challengeScreenToggle(it, targetingState.activeScreens)
                is RecurrenceToggle -> challengeRecurrenceToggle(it, surveyContainer.surveyId)
                is OneSurveyInASessionToggle -> !targetingState.wasAnySurveyPresented
                is SurveyChanceToggle -> challengeSurveyChance(it, surveyContainer)
            }
        }

        // An empty toggle list gives true, so a survey without condition toggles passes this
        // check.
        return results.all { it }
    }

    private fun challengeAudiences(
        surveyContainer: SurveyConditionsContainer,
        targetingState: TargetingState
    ): Boolean {
        val audiences = surveyContainer.audienceToggleContainers
        // A survey with no audiences is open to everyone.
        if (audiences.isEmpty()) {
            return true
        }

        // Audiences are alternatives: `any` stops at the first audience that passes.
        return audiences.any { audience: AudienceToggleContainer ->
            challengeAudience(audience, targetingState)
        }
    }


    private fun challengeAudience(
        audienceToggleContainer: AudienceToggleContainer,
        targetingState: TargetingState
    ): Boolean {
        // All of an audience's toggles are evaluated before they are combined.
        val results = audienceToggleContainer.toggles.map {
            when (it) {
                is KnownUserAudienceToggle -> challengeKnownUserToggle(it, targetingState.currentTraits)
                is LocaleAudienceToggle -> challengeLocaleToggle(it, targetingState.currentLocale)
                is PlatformAudienceToggle -> challengePlatformToggle(it)
                is UserTraitsAudienceToggle -> challengeUserTraitsToggle(it, targetingState.currentTraits)
                is ScreenOrientationAudienceToggle -> challengeScreenOrientationToggle(
                    it,
                    targetingState.currentScreenOrientation
                )
            }
        }
        // Folds the results with the audience relation. For example, [true, false] gives false
        // under AND and true under OR. An audience with no toggles reduces to null, which becomes
        // true.
        return results.reduceOrNull { a, b ->
            when (audienceToggleContainer.relation) {
                AudienceRelation.AND -> a && b
                AudienceRelation.OR -> a || b
            }
        } ?: true
    }

    private fun challengeEventToggle(eventConditionToggle: EventConditionToggle, eventName: String?): Boolean {
        // With no current event, an event condition can never be met.
        eventName ?: return false

        return eventConditionToggle.eventNames.contains(eventName)
    }

    private fun challengeKnownUserToggle(
        knownUserAudienceToggle: KnownUserAudienceToggle,
        traits: List<UserTrait>
    ): Boolean {
        // The user counts as known only when a "user_id" trait exists and its value is non-null.
        val user_id_trait = traits.firstOrNull { trait -> trait.key == "user_id" }
        val isLoggedIn = user_id_trait?.value != null
        // The first filter value states which result is wanted. For example, with true wanted and
        // no user_id trait, result is false, and exclude flips it to true.
        val shouldBeKnown = knownUserAudienceToggle.filter.values[0]
        val result = isLoggedIn == shouldBeKnown

        return if (knownUserAudienceToggle.filter.exclude) !result else result
    }

    private fun challengeLocaleToggle(localeAudienceToggle: LocaleAudienceToggle, locale: Locale): Boolean {
        // A filter value matches either the locale's language code, such as "en", or its English
        // display name, such as "English".
        val isLocaleMatching = localeAudienceToggle.filter.values.any { lang ->
            lang == locale.language || lang == locale.getDisplayLanguage(Locale.ENGLISH)
        }

        return if (localeAudienceToggle.filter.exclude) !isLocaleMatching else isLocaleMatching
    }

    private fun challengePlatformToggle(platformAudienceToggle: PlatformAudienceToggle): Boolean {
        // The platform filter passes when it lists "android", inverted when exclude is set.
        val isPlatformMatching = platformAudienceToggle.filter.values.contains(ANDROID_PLATFORM)

        return if (platformAudienceToggle.filter.exclude) !isPlatformMatching else isPlatformMatching
    }

    private fun challengeScreenToggle(
        screenConditionToggle: ScreenConditionToggle,
        currentScreens: Set<ActiveScreen>
    ): Boolean {
        // A listed screen passes when it is active and either has no delay or has been active
        // for the delay. For example, created at 10000 ms with a 5 s delay, it passes once the
        // current time reaches 15000 ms, the moment the screen timer fires.
        val results = screenConditionToggle.screens.toList().map { screenName: String ->
            val screen = currentScreens.firstOrNull {
                // Screens are matched by name only; the first active screen with that name decides
                // its timing.
                it.screenName == screenName
            }
            (screen != null && screenConditionToggle.delayInSeconds == 0) ||
                    (screen != null && screen.timeOfCreationMs + screenConditionToggle.delayInSeconds * MILLIS_IN_SECOND <= timestampProvider.currentTimeMillis())
        }

        // Passing for any one listed screen is enough, and an empty screen list gives false.
        return results.any { it }
    }

    private fun challengeUserTraitsToggle(
        userTraitsAudienceToggle: UserTraitsAudienceToggle,
        traits: List<UserTrait>
    ): Boolean {
        // Trait matching is delegated to the user filter logic; only the exclude inversion is
        // applied here.
        val result = userFilterAudienceLogic.validate(traits, userTraitsAudienceToggle.filter)

        return if (userTraitsAudienceToggle.filter.exclude) !result else result
    }

    private fun challengeScreenOrientationToggle(
        toggle: ScreenOrientationAudienceToggle,
        currentOrientation: ScreenOrientation
    ): Boolean {
        // Filter strings are converted to orientations before they are compared with the current
        // one.
        val orients = toggle.filter.values.map { orient -> ScreenOrientation.fromString(orient) }
        val isOrientationMatching = orients.contains(currentOrientation)

        return if (toggle.filter.exclude) !isOrientationMatching else isOrientationMatching
    }

    /**
     * The three checks run in order and stop at the first failure, so later storage reads are
     * skipped once one check fails.
     */
    private fun challengeRecurrenceToggle(toggle: RecurrenceToggle, surveyId: String): Boolean =
        challengeRecurrencePeriod(surveyId, toggle.surveySettings) &&
                challengeRecurrenceStopAfter(surveyId, toggle.surveySettings) &&
                challengeRecurrenceThrottling(toggle.surveySettings)

    private fun challengeRecurrencePeriod(surveyId: String, surveySettings: SurveySettings): Boolean {
        // A survey already in the seen set may only be shown again when it is marked recurring.
        val seenSurveyIds: Set<String> = persistenceManager.loadSeenSurveyIds()
        val wasSurveyPresented = seenSurveyIds.contains(surveyId)

        if (wasSurveyPresented) {
            if (!surveySettings.recurring) {
                return false
            }
        }

        // The last presentation time is looked up separately from the seen set; without a stored
        // time the check passes.
        val lastPresentationDate = persistenceManager.lastPresentationTimes[surveyId]

        if (lastPresentationDate != null) {
            // -1 means the survey has no recurring period
            if (surveySettings.recurringPeriodSeconds != -1L) {
                val currentDate = Date(timestampProvider.currentTimeMillis())
                // Passes once at least the recurring period has elapsed. For example, a period of
                // 3600 s with the last showing 1800 s ago gives false.
                return DateUtils.differenceBetweenDates(
                    lastPresentationDate,
                    currentDate,
                    TimeUnit.SECONDS
                ) >= surveySettings.recurringPeriodSeconds
            }
        }

        return true
    }

    private fun challengeRecurrenceStopAfter(surveyId: String, surveySettings: SurveySettings): Boolean {
        // With no stop-after setting, or no recorded first showing, recurrence never stops.
        val recurringStopAfterPeriod = surveySettings.recurringStopAfterSeconds ?: return true
        val firstPresentationDate = persistenceManager.firstPresentationTimes[surveyId] ?: return true
        val currentDate = Date(timestampProvider.currentTimeMillis())

        // Strictly less than: with a stop-after of 86400 s, a survey first shown 90000 s ago is
        // blocked.
        return DateUtils.differenceBetweenDates(
            firstPresentationDate,
            currentDate,
            TimeUnit.SECONDS
        ) < recurringStopAfterPeriod
    }

    private fun challengeRecurrenceThrottling(surveySettings: SurveySettings): Boolean {
        val surveyThrottleDays = surveySettings.surveyThrottleDays ?: return true
        // Throttling uses the latest presentation time of any stored survey, not only this one.
        val lastShowTimeOfAnySurvey = persistenceManager.lastPresentationTimes.values.maxOrNull() ?: return true
        val currentDate = Date(timestampProvider.currentTimeMillis())

        // For example, with a throttle of 3 days and the last showing of any survey 2 days ago,
        // the result is false.
        return DateUtils.differenceBetweenDates(
            lastShowTimeOfAnySurvey,
            currentDate,
            TimeUnit.DAYS
        ) >= surveyThrottleDays
    }

    private fun challengeSurveyChance(
        toggle: SurveyChanceToggle,
        container: SurveyConditionsContainer
    ): Boolean {
        val cachedResult = container.surveyCache.surveyChanceResult
        // A stored SUCCESS or FAILURE is reused, so the roll happens at most once per cache.
        if (cachedResult != SurveyChanceResult.UNKNOWN) {
            return cachedResult == SurveyChanceResult.SUCCESS
        }
        val percentage = toggle.surveyPercentage ?: 0.0
        // A missing or non-positive percentage fails before any roll and is not written to the
        // cache.
        if (percentage <= 0.0) {
            logger.log("Survey ${container.surveyId} had 0% chance to be shown (no corresponding setting) and it failed.")
            return false
        }

        val chance = randomGenerator.randomPercent()
        // The roll passes when it does not exceed the percentage. For example, 25.5 against 30.0
        // succeeds.
        val isSuccess = chance <= percentage
        if (!isSuccess) {
            logger.log("Survey ${container.surveyId} had $percentage% chance to be shown and it failed.")
        }
        val updatedResult = if (isSuccess) SurveyChanceResult.SUCCESS else SurveyChanceResult.FAILURE
        // The outcome is stored so that later evaluations return the same answer without a new
        // roll.
        container.surveyCache.saveChanceResult(updatedResult)
        return isSuccess
    }
}
