/*
 * Builds a SurveyConditionsContainer for one survey. It asks the toggle factory for the
 * survey-level condition toggles and for one toggle group per audience, keeping each audience's
 * relation. It then attaches the survey's cache, fetched from the session store by survey id.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.infrastructure.storage.TalsanoSessionStore
import com.talsano.surveys.targeting.toggles.ConditionToggleFactory

internal class SurveyConditionsContainerFactory(
    private val conditionToggleFactory: ConditionToggleFactory,
    private val sessionStore: TalsanoSessionStore
) {

    fun createContainerForSurvey(survey: Survey): SurveyConditionsContainer {
        val conditionToggles = conditionToggleFactory.createConditionTogglesForSurvey(survey)

        // Creates one container per audience, in the survey's audience order; a survey with no
        // audiences gets an empty list.
        val audienceToggleContainers = survey.audiences.map {
            AudienceToggleContainer(
                it.relation,
                conditionToggleFactory.createTogglesForAudience(it)
            )
        }

        val surveyCache = sessionStore.getCacheFor(survey.id)
        return SurveyConditionsContainer(
            surveyId = survey.id,
            surveyCache = surveyCache,
            conditionToggles = conditionToggles,
            audienceToggleContainers = audienceToggleContainers
        )
    }
}
