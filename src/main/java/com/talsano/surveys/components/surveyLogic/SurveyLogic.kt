package com.talsano.surveys.components.surveyLogic

import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyPointDateLogic
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyPointMultipleLogic
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyPointTextLogic

/**
 * Picks the next point id from a question's branching rules; null when no rule applies.
 */
interface SurveyLogic {

    fun getTextQuestionNextPointId(answer: String?, logics: List<SurveyPointTextLogic>): Long?

    fun getDateQuestionNextPointId(answer: String?, logics: List<SurveyPointDateLogic>): Long?

    fun getRangeQuestionNextPointId(answerId: Long, logics: List<SurveyPointRangeLogic>): Long?

    fun getSingleQuestionNextPointId(answerId: Long, logics: List<SurveyPointSingleLogic>): Long?

    fun getMultipleQuestionNextPointId(answersIds: List<Long>, logics: List<SurveyPointMultipleLogic>): Long?

    /**
     * Each answer pairs a form field id with its value.
     */
    fun getFormQuestionNextPointId(answers: List<Pair<Long, String>>, logics: List<SurveyPointFormLogic>): Long?
}
