package com.talsano.surveys.infrastructure.environment

import android.content.Context
import android.content.pm.PackageManager

internal const val WORKSPACE_KEY_META_DATA = "com.talsano.surveys.WORKSPACE_KEY"
internal const val API_URL_META_DATA = "com.talsano.surveys.API_URL"

/**
 * Reads a <meta-data> value of the host application's manifest; null when it is absent.
 */
@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
internal fun Context.readHostMetaData(name: String): String? {
    val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    return metaData?.get(name)?.toString()
}
