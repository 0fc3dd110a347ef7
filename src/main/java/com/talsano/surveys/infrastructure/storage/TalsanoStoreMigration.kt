/*
 * Base for a SharedPreferences migration step that brings stored data to targetSchemaVersion.
 */
package com.talsano.surveys.infrastructure.storage

import android.content.SharedPreferences

internal abstract class TalsanoStoreMigration(val targetSchemaVersion: Int) {

    abstract fun migrate(sharedPrefs: SharedPreferences)
}
