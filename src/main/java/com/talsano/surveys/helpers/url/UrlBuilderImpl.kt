/*
 * Returns a fixed site address as the powered-by footer link.
 */
package com.talsano.surveys.helpers.url

private const val POWERED_BY_URL = "https://talsano.com/"

class UrlBuilderImpl : UrlBuilder {

    override fun getPoweredByUrl(): String = POWERED_BY_URL
}
