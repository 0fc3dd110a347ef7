package com.talsano.surveys.entities.survey

import java.util.Date

/**
 * The workspace mapped for the device locale, kept in memory; lastUpdatedAt is when it was loaded.
 */
data class Workspace(
    val surveys: List<Survey>,
    val integrations: List<WorkspaceIntegration>,
    val panelAnswerUrlTemplate: String,
    val lastUpdatedAt: Date
)
