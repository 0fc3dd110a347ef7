package com.talsano.surveys.infrastructure.environment

import android.content.Context
import com.talsano.surveys.helpers.Logger
import java.lang.ref.WeakReference

/**
 * Holds the workspace key. It starts as the host app's manifest meta-data
 * `com.talsano.surveys.WORKSPACE_KEY`; setWorkspaceKey replaces it.
 */
class WorkspaceKeyProvider(
    context: WeakReference<Context>,
    private val logger: Logger,
) {
    // Read by the IO threads that build request URLs.
    @Volatile
    var workspaceKey: String? = context.get()?.let { loadKeyFromManifest(it) }

    private fun loadKeyFromManifest(context: Context): String? {
        return try {
            context.readHostMetaData(WORKSPACE_KEY_META_DATA)
        } catch (e: Exception) {
            logger.logException(e)
            null
        }
    }
}
