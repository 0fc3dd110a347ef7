/*
 * Contract that hands out a SurveyCache for a given string id.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.infrastructure.storage.SurveyCache

internal interface SurveySamplingCacheStore {

    fun getCacheFor(id: String): SurveyCache
}
