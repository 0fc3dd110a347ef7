/*
 * Contract to save survey answers and find one by survey point id, or null.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint

internal interface AnswersStore {

    fun saveAnswer(answer: AnsweredSurveyPoint)

    fun findAnswer(surveyPointId: Long): AnsweredSurveyPoint?
}
