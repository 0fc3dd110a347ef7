/*
 * Keeps session state in memory only: the workspace, answers keyed by survey point id, and
 * sampling caches keyed by string id.
 */
package com.talsano.surveys.infrastructure.storage

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.Workspace

internal class TalsanoSessionStore : SessionStore {

    private var workspace: Workspace? = null
    private var answers = mutableMapOf<Long, AnsweredSurveyPoint>()
    private var samplings = mutableMapOf<String, SurveyCache>()

    override fun saveWorkspace(workspace: Workspace?) {
        this.workspace = workspace
    }

    override fun getWorkspace() = workspace

    override fun saveAnswer(answer: AnsweredSurveyPoint) {
        // Fails with IllegalStateException on a null point id; a repeated id overwrites.
        answers[checkNotNull(answer.surveyPointId)] = answer
    }

    override fun findAnswer(surveyPointId: Long) = answers[surveyPointId]

    /**
     * The first request creates the cache; later calls reuse it.
     */
    override fun getCacheFor(id: String) = samplings.getOrPut(id) { SurveyCache() }

    override fun clear() {
        samplings.clear()
        answers.clear()
        workspace = null
    }
}
