/*
 * Describes a survey point: its id, type, answer type, texts and maxPath. It can be translated,
 * and it supplies the displayer that a given display engine needs for it.
 */
package com.talsano.surveys.entities.survey.questions

import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

interface SurveyPoint : Translatable<SurveyPointTranslation, SurveyPoint> {

    val id: Long

    val type: String?

    val answerType: String

    val title: String?

    val introduction: String?

    val maxPath: Int

    fun getDisplayer(displayEngine: DisplayEngine): SurveyPointDisplayer<*>

    companion object {

        // A next-point id with this value ends the survey instead of leading to another point.
        const val FINISH_SURVEY_NEXT_POINT_ID: Long = -1
    }
}
