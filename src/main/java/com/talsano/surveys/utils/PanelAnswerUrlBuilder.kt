/*
 * Fills a URL template by replacing every survey id and response uuid placeholder, inserting the
 * values as given without encoding.
 */
package com.talsano.surveys.utils

object PanelAnswerUrlBuilder {
    private const val SURVEY_ID_PLACEHOLDER = "{survey_id}"
    private const val RESPONSE_UUID_PLACEHOLDER = "{response_uuid}"

    fun build(templateUrl: String, surveyId: String, responseUuid: String): String {
        return templateUrl
            .replace(SURVEY_ID_PLACEHOLDER, surveyId)
            .replace(RESPONSE_UUID_PLACEHOLDER, responseUuid)
    }
}
