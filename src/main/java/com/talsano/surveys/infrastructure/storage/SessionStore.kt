/*
 * Merges the workspace, answer and sampling-cache store contracts into one session store that can
 * also be reset.
 */
package com.talsano.surveys.infrastructure.storage

import com.talsano.surveys.infrastructure.storage.interfaces.AnswersStore
import com.talsano.surveys.infrastructure.storage.interfaces.SurveySamplingCacheStore
import com.talsano.surveys.infrastructure.storage.interfaces.WorkspaceStore

internal interface SessionStore : WorkspaceStore, AnswersStore, SurveySamplingCacheStore {

    /**
     * Resets all state held through the three inherited contracts.
     */
    fun clear()
}
