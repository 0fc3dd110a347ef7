package com.talsano.surveys.presentation.base

import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * The answers to one point and where the survey goes next: nextSurveyPointId null means the next
 * point in order, SurveyPoint.FINISH_SURVEY_NEXT_POINT_ID ends the survey.
 */
class SurveyAnswerAction(
    @JvmField val answers: List<SurveyAnswer?>,
    @JvmField val nextSurveyPointId: Long?,
    @JvmField val surveyPointId: Long,
) {
    constructor(answer: SurveyAnswer?, nextSurveyPointId: Long?, surveyPointId: Long) :
        this(listOf(answer), nextSurveyPointId, surveyPointId)
}
