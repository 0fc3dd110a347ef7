package com.talsano.surveys

/**
 * Enable [IntegrationListener] to participate in event processing.
 *
 * ```kotlin
 * // Example of implementation of the Sdk listener class
 * // Replace with your Sdk
 * class SdkSurveyListener : IntegrationListener() {
 *      override val providerName = "sdk"
 *
 *      override fun onQuestionAnswered(event: QuestionAnsweredEvent) {
 *          event.answer
 *          // Send answer data to your Sdk
 *      }
 * }
 * ```
 *
 * Use [onWillSendAnswer] method to enrich the answer
 *
 * ```kotlin
 * // Example of implementation of the Sdk listener class
 * // Replace with your Sdk
 * class SdkSurveyListener : IntegrationListener() {
 *      override val providerName = "sdk"
 *
 *      override fun onWillSendAnswer(): Map<String, IntegrationPayload> {
 *          return mapOf(
 *              "abi" to IntegrationPayload("Kotlin"),
 *              "os_version" to IntegrationPayload("13.0")
 *          )
 *      }
 * }
 * ```
 */
open class IntegrationListener: TalsanoEventListener() {
    /**
     * Must equal a workspace integration's provider; otherwise this listener is never notified and
     * its payload is ignored.
     */
    open val providerName: String = ""

    /**
     * Keys merge with other listeners' payloads; a clashing key may be overwritten.
     */
    open fun onWillSendAnswer(): Map<String, IntegrationPayload> = emptyMap()
}
