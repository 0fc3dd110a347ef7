/*
 * Fetches the workspace from the API on the IO dispatcher, then maps it on the main dispatcher
 * using the current locale and time. After mapping it stores the workspace and, when the response
 * is flagged as installing, reports installation. Storing and reporting each run in their own IO
 * coroutine, so they start in that order but finish independently, and loadWorkspace returns at
 * once. Each stage catches and logs its own exceptions, so no failure reaches the caller.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.helpers.LocaleProvider
import com.talsano.surveys.helpers.Logger
import com.talsano.surveys.infrastructure.network.TalsanoApi
import com.talsano.surveys.infrastructure.network.mapToWorkspace

import java.util.Date


import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WorkspaceLoader @JvmOverloads constructor(
    private val talsanoApi: TalsanoApi,
    private val persistenceManager: PersistenceManager,
    private val localeProvider: LocaleProvider,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    fun loadWorkspace() {
        // The scope is created fresh and its Job is not kept, so nothing here can cancel the load.
        CoroutineScope(ioDispatcher).launch {
            try {
                val networkWorkspace = talsanoApi.loadWorkspace()
                // The inner catch covers logging, mapping and the follow-up launches on the main
                // dispatcher; the outer catch covers the API call and the context switch.
                withContext(mainDispatcher) {
                    try {
                        logger.log("Loaded ${networkWorkspace.surveys.size} surveys from api.")
                        val workspace = networkWorkspace.mapToWorkspace(
                            localeProvider.getCurrentLocale(),
                            Date()
                        )
                        // This launch is not awaited, so the installed request below can be sent
                        // before the save finishes.
                        saveWorkspace(workspace)
                        if (networkWorkspace.installing) {
                            logger.log("Need to send installed request to api.")
                            sendInstalledRequest()
                        }
                    } catch (exception: Exception) {
                        logger.logException(exception)
                    }
                }
            } catch (exception: Exception) {
                logger.logException(exception)
            }
        }
    }

    private fun saveWorkspace(workspace: Workspace) {
        CoroutineScope(ioDispatcher).launch {
            try {
                logger.debug("Surveys to save: ${workspace.surveys}")
                persistenceManager.saveWorkspace(workspace)
                logger.log("Surveys saved")
            } catch (exception: Exception) {
                logger.logException(exception)
            }
        }
    }

    private fun sendInstalledRequest() {
        CoroutineScope(ioDispatcher).launch {
            try {
                talsanoApi.sendInstalledEvent()
                logger.log("Installed event has been sent.")
            } catch (exception: Exception) {
                logger.logException(exception)
            }
        }
    }
}
