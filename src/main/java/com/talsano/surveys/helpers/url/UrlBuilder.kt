package com.talsano.surveys.helpers.url

/**
 * URLs the survey screen opens outside the SDK.
 */
interface UrlBuilder {

    /**
     * The page the "powered by" footer links to.
     */
    fun getPoweredByUrl(): String
}
