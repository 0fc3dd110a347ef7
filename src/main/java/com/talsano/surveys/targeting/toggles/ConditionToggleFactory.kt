/*
 * Converts a survey's conditions and settings into ConditionToggle values, and an audience's
 * filters into AudienceToggle values. The class holds no state, so either entry point can be
 * called repeatedly and in any order. Recognised conditions are mapped first and settings-derived
 * toggles are appended after them, while each audience filter becomes one matching toggle.
 */
package com.talsano.surveys.targeting.toggles

import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.SurveyCondition
import com.talsano.surveys.entities.survey.audience.Audience
import com.talsano.surveys.entities.survey.audience.AudienceKnownUserFilter
import com.talsano.surveys.entities.survey.audience.AudienceLocaleFilter
import com.talsano.surveys.entities.survey.audience.AudiencePlatformFilter
import com.talsano.surveys.entities.survey.audience.AudienceScreenOrientationFilter
import com.talsano.surveys.entities.survey.audience.AudienceUserFilter

class ConditionToggleFactory {

    /**
     * The result holds mapped conditions in input order, then the optional session toggle, then
     * one recurrence toggle and one chance toggle, so even a survey with no conditions yields two
     * toggles.
     */
    fun createConditionTogglesForSurvey(survey: Survey): List<ConditionToggle> {
        // The nullable element type lets the optional session toggle be added directly, and
        // filterNotNull removes it at the end if it is null.
        val toggles = mutableListOf<ConditionToggle?>()
        val conditions = survey.conditions ?: emptyList()
        toggles.addAll(
            createConditionToggles(conditions)
        )
        toggles.add(createOneSurveyInSessionToggle(survey))
        toggles.add(createRecurrenceToggle(survey))
        toggles.add(createSurveyChanceToggle(survey))
        return toggles.filterNotNull()
    }

    private fun createConditionToggles(conditions: List<SurveyCondition>): List<ConditionToggle> {
        return conditions.mapNotNull {
            // Unrecognised condition types are silently dropped. For screen conditions, toSet
            // collapses duplicates, so [home, home, cart] becomes {home, cart}.
            when (it.conditionType) {
                "event" -> EventConditionToggle(it.values)
                "screen" -> ScreenConditionToggle(it.values.toSet(), it.delayInSeconds)
                else -> null
            }
        }
    }

    private fun createOneSurveyInSessionToggle(survey: Survey): OneSurveyInASessionToggle? {
        // Only a true setting adds the toggle. Any other value returns null, which the caller's
        // filterNotNull removes.
        val isOneSurveyInASession = survey.settings.displayNotEngaged == true
        return if (isOneSurveyInASession) OneSurveyInASessionToggle else null
    }

    private fun createRecurrenceToggle(survey: Survey): RecurrenceToggle {
        return RecurrenceToggle(survey.settings)
    }

    private fun createSurveyChanceToggle(survey: Survey): SurveyChanceToggle {
        return SurveyChanceToggle(survey.settings.percentage)
    }

    /**
     * Toggles are grouped by filter type in a fixed order (locale, known user, platform, user,
     * screen orientation), not in the audience's order. For example, filters [platform, locale]
     * yield [locale toggle, platform toggle]. Filters of other types are ignored.
     */
    fun createTogglesForAudience(audience: Audience): List<AudienceToggle> {
        val toggles = mutableListOf<AudienceToggle>()

        audience.filters.filterIsInstance<AudienceLocaleFilter>()
            .let(::createLocaleToggles)
            .let(toggles::addAll)

        audience.filters.filterIsInstance<AudienceKnownUserFilter>()
            .let(::createKnownUserToggles)
            .let(toggles::addAll)

        audience.filters.filterIsInstance<AudiencePlatformFilter>()
            .let(::createPlatformToggles)
            .let(toggles::addAll)

        audience.filters.filterIsInstance<AudienceUserFilter>()
            .let(::createUserToggles)
            .let(toggles::addAll)

        audience.filters.filterIsInstance<AudienceScreenOrientationFilter>()
            .let(::createScreenOrientationToggles)
            .let(toggles::addAll)

        return toggles
    }

    /**
     * Each helper maps one filter to one toggle, so an empty list gives an empty result.
     */
    private fun createLocaleToggles(filters: List<AudienceLocaleFilter>) : List<LocaleAudienceToggle> {
        return filters.map { LocaleAudienceToggle(it) }
    }

    private fun createKnownUserToggles(filters: List<AudienceKnownUserFilter>) : List<KnownUserAudienceToggle> {
        return filters.map { KnownUserAudienceToggle(it) }
    }
    
    private fun createPlatformToggles(filters: List<AudiencePlatformFilter>) : List<PlatformAudienceToggle> {
        return filters.map { PlatformAudienceToggle(it) }
    }

    private fun createUserToggles(filters: List<AudienceUserFilter>) : List<UserTraitsAudienceToggle> {
        return filters.map { UserTraitsAudienceToggle(it) }
    }

    private fun createScreenOrientationToggles(filters: List<AudienceScreenOrientationFilter>) : List<ScreenOrientationAudienceToggle> {
        return filters.map { ScreenOrientationAudienceToggle(it) }
    }
}
