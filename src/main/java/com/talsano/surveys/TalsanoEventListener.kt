package com.talsano.surveys

/**
 * Base listener for survey events; override the callbacks of interest.
 */
public open class TalsanoEventListener {
    /**
     * Invoked when a survey has been displayed to the user.
     */
    @Deprecated("Use onSurveyDisplayed(SurveyDisplayedEvent) instead")
    public open fun onSurveyDisplayed(surveyId: String): Unit {}

    /**
     * Invoked when a survey has been displayed to the user.
     */
    public open fun onSurveyDisplayed(event: SurveyDisplayedEvent): Unit {}

    /**
     * Invoked when a question has been completed by the user and after the answer is transformed
     * to [TalsanoAnswer].
     */
    @Deprecated("Use onQuestionAnswered(QuestionAnsweredEvent) instead")
    public open fun onQuestionAnswered(surveyId: String, questionId: Long, answer: TalsanoAnswer): Unit {
    }

    /**
     * Invoked when a question has been completed by the user and after the answer is transformed
     * to [TalsanoAnswer].
     */
    public open fun onQuestionAnswered(event: QuestionAnsweredEvent): Unit {}

    /**
     * Invoked when a survey has been closed by the user.
     */
    @Deprecated("Use onSurveyClosed(SurveyClosedEvent) instead")
    public open fun onSurveyClosed(surveyId: String): Unit {}

    /**
     * Invoked when a survey has been closed by the user.
     */
    public open fun onSurveyClosed(event: SurveyClosedEvent) {
    }

    /**
     * Invoked when a survey has been completed by the user.
     */
    @Deprecated("Use onSurveyCompleted(SurveyCompletedEvent) instead")
    public open fun onSurveyCompleted(surveyId: String): Unit {}

    /**
     * Invoked when a survey has been completed by the user.
     */
    public open fun onSurveyCompleted(event: SurveyCompletedEvent) {
    }
}
