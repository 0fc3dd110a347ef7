/*
 * Contract to save and read back one workspace, where null is allowed.
 */
package com.talsano.surveys.infrastructure.storage.interfaces

import com.talsano.surveys.entities.survey.Workspace

internal interface WorkspaceStore {

    fun saveWorkspace(workspace: Workspace?)

    fun getWorkspace(): Workspace?
}
