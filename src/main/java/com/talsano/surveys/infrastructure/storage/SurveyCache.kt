/*
 * Holds one chance result, starting as UNKNOWN until a result is saved.
 */
package com.talsano.surveys.infrastructure.storage

internal class SurveyCache {

    var surveyChanceResult: SurveyChanceResult = SurveyChanceResult.UNKNOWN
        private set

    fun saveChanceResult(result: SurveyChanceResult) {
        surveyChanceResult = result
    }
}
