/*
 * Defines the schema-2 migration, which copies the value stored under the last-presentation-times
 * key into the first-presentation-times key.
 */
package com.talsano.surveys.infrastructure.storage

import android.content.SharedPreferences

internal val MIGRATION_1_2 = object : TalsanoStoreMigration(targetSchemaVersion = 2) {

    override fun migrate(sharedPrefs: SharedPreferences) {
        val lastPresentationTimes = sharedPrefs.getString("lastPresentationTimesKey", null)
        // If the source key is absent, null is written, which removes the target key.
        sharedPrefs.edit()
            .putString("firstPresentationTimesKey", lastPresentationTimes)
            .apply()
    }
}
