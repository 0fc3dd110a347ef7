package com.talsano.surveys.entities.survey

import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.audience.Audience
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import com.talsano.surveys.entities.survey.translations.Translatable

/**
 * A survey as the API sends it, with its translations. languageCode is not in the JSON; it is the
 * language of the translation applied, or null when none was.
 */
data class Survey(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "settings") val settings: SurveySettings,
    @Json(name = "conditions") val conditions: List<SurveyCondition>?,
    @Json(name = "audiences") val audiences: List<Audience> = emptyList(),
    @Json(name = "theme") val theme: Theme?,
    @Json(name = "points") val points: List<SurveyPoint>,
    @Json(name = "translations") val translations: List<SurveyTranslation>? = null,
    @Transient val languageCode: String? = null
) : Translatable<SurveyTranslation, Survey> {

    /**
     * Answers given in this process; kept out of equals and JSON.
     */
    @Transient
    var answerCount: Int = 0

    fun incrementAnswerCount() {
        answerCount++
    }

    /**
     * Points are matched with their translation by id; a null translation leaves the texts as they
     * are and clears languageCode.
     */
    override fun translatedWith(translation: SurveyTranslation?) = copy(
        settings = settings.translatedWith(translation?.settings),
        points = points.map { point ->
            point.translatedWith(translation?.points?.find { it.id == point.id })
        },
        languageCode = translation?.languageCode
    )
}
