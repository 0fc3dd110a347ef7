/*
 * Persists per-device survey state in one SharedPreferences file: user traits, visitor id,
 * attributes already sent, seen survey ids, the SDK version and first and last presentation times
 * per survey, with lists and maps turned into strings by the injected serializer. Every save goes
 * through edit()…apply(), so the in-memory preferences change at once and the disk write happens
 * in the background. Loads catch the type-mismatch and parse exceptions they expect, log them and
 * return an empty value or null instead. migrateSchemaIfNeeded compares a stored schema number
 * with SCHEMA_VERSION and can rewrite or wipe every key, so values read before it runs may be
 * stale.
 */
package com.talsano.surveys.infrastructure.storage;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.moshi.JsonDataException;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.serialization.TalsanoSerializer;
import com.talsano.surveys.traits.UserTrait;
import com.talsano.surveys.utils.MiscUtilsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class SerializedSharedPrefsTalsanoStore implements TalsanoStore {

    /**
     * Raising this number requires a migration whose target is the new number, or runMigrations
     * throws for stores saved under the old one.
     */
    public static final int SCHEMA_VERSION = 2;
    /**
     * Stored as an int; an absent key reads as -1, which loadSavedSchemaVersion maps to null.
     */
    private static final String SCHEMA_VERSION_KEY = "persistenceSchemaVersion";

    private static final String USER_TRAITS_KEY = "userTraits";
    private static final String VISITOR_UUID_KEY = "visitorUuid";
    private static final String ALREADY_SEND_ATTRIBUTES_KEY = "alreadySendAttributes";
    private static final String SEEN_SURVEY_IDS_KEY = "seenSurveyIds";
    private static final String SDK_VERSION_KEY = "sdkVersionKey";
    private static final String LAST_PRESENTATION_TIMES_KEY = "lastPresentationTimesKey";
    private static final String FIRST_PRESENTATION_TIMES_KEY = "firstPresentationTimesKey";

    private final SharedPreferences preferences;
    private final TalsanoSerializer serializer;
    private final Logger logger;

    public SerializedSharedPrefsTalsanoStore(SharedPreferences preferences, TalsanoSerializer serializer, Logger logger) {
        this.preferences = preferences;
        this.serializer = serializer;
        this.logger = logger;
    }

    @Override
    public void saveUserTraits(List<UserTrait> traits) {
        preferences.edit().putString(USER_TRAITS_KEY, serializer.serializeTraits(traits)).apply();
    }

    @Override
    public void saveVisitorUuid(String visitorUuid) {
        preferences.edit().putString(VISITOR_UUID_KEY, visitorUuid).apply();
    }

    @Override
    public void saveAlreadySentUserAttributes(Map<String, String> userAttributes) {
        preferences.edit().putString(
                ALREADY_SEND_ATTRIBUTES_KEY,
                serializer.serializeAttributesMap(userAttributes)
        ).apply();
    }

    @Override
    public void saveSeenSurveyIds(@NonNull Set<String> seenSurveyIds) {
        preferences.edit()
                .putStringSet(SEEN_SURVEY_IDS_KEY, seenSurveyIds).apply();
    }

    @Override
    public void saveCurrentSdkVersion(String sdkVersion) {
        preferences.edit()
                .putString(SDK_VERSION_KEY, sdkVersion)
                .apply();
    }

    @Override
    public void migrateSchemaIfNeeded(List<TalsanoStoreMigration> migrations) {
        Integer savedSchemaVersion = loadSavedSchemaVersion();
        // No stored number is treated as a fresh store: the current version is written and no
        // migration runs.
        if (savedSchemaVersion == null) {
            saveCurrentSchemaVersion();
            return;
        }

        // A stored number newer than this code knows, e.g. 3 against 2, means an unknown layout,
        // so everything is wiped; the != check below then writes 2.
        if (savedSchemaVersion > SCHEMA_VERSION) {
            clear();
        }

        // Older data is upgraded step by step; e.g. saved 1 with SCHEMA_VERSION 2 runs only the
        // migration targeting 2.
        if (savedSchemaVersion < SCHEMA_VERSION) {
            runMigrations(migrations);
        }

        // Written only after the migrations return, so if one throws the old number stays and the
        // next call tries again.
        if (savedSchemaVersion != SCHEMA_VERSION) {
            saveCurrentSchemaVersion();
        }
    }

    private void saveCurrentSchemaVersion() {
        preferences.edit().putInt(SCHEMA_VERSION_KEY, SCHEMA_VERSION).apply();
    }

    @Nullable
    private Integer loadSavedSchemaVersion() {
        int savedVersion = preferences.getInt(SCHEMA_VERSION_KEY, -1);
        if (savedVersion != -1) {
            return savedVersion;
        } else {
            return null;
        }
    }

    private void runMigrations(List<TalsanoStoreMigration> migrations) {
        // Re-reads the stored number; unboxing cannot meet null here because migrateSchemaIfNeeded
        // returned early in that case.
        int lastSchemaVersion = loadSavedSchemaVersion();
        // Each version from saved+1 up to SCHEMA_VERSION inclusive needs its own migration; a gap
        // stops the loop with IllegalArgumentException, leaving the migrations before it already
        // applied.
        for (int schemaVersion = lastSchemaVersion + 1; schemaVersion <= SCHEMA_VERSION; schemaVersion++) {
            TalsanoStoreMigration migration = findMatchingMigration(schemaVersion, migrations);
            if (migration != null) {
                migration.migrate(preferences);
            } else {
                throw new IllegalArgumentException("Missing migration for schema version: " + schemaVersion);
            }
        }
    }

    @Nullable
    private TalsanoStoreMigration findMatchingMigration(int schemaVersion, List<TalsanoStoreMigration> migrations) {
        // Linear search; if several migrations share a target, the first in list order wins.
        for (TalsanoStoreMigration migration: migrations) {
            if (migration.getTargetSchemaVersion() == schemaVersion) {
                return migration;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // Removes every key in the file, including the schema version and anything another store
        // keeps there.
        preferences.edit().clear().apply();
    }

    @NonNull
    @Override
    public List<UserTrait> loadTraits() {
        List<UserTrait> userTraits;
        try {
            // A missing key yields null, which is handed to the serializer; a null result is
            // replaced by an empty list.
            String serialized = preferences.getString(USER_TRAITS_KEY, null);
            userTraits = serializer.deserializeUserTraits(serialized);
            if (userTraits == null) {
                userTraits = new ArrayList<>();
            }
        } catch (JSONException | ClassCastException e) {
            logger.logException(e);
            userTraits = new ArrayList<>();
        }

        return userTraits;
    }

    @Override
    @Nullable
    public UserTrait findUserTrait(@NonNull String key) {
        // Deserializes the whole list on every call and returns the first trait whose key matches,
        // so with duplicate keys the earliest wins.
        for (UserTrait userTrait : loadTraits()) {
            if (userTrait.key.equals(key)) {
                return userTrait;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Map<String, String> loadAlreadySentAttributes() {
        try {
            if (preferences.contains(ALREADY_SEND_ATTRIBUTES_KEY)) {
                String serialized = preferences.getString(ALREADY_SEND_ATTRIBUTES_KEY, "");
                Map<String, String> alreadySentAttributes = serializer.deserializeAttributesMap(serialized);
                // Entries whose value is null are dropped before returning.
                return MiscUtilsKt.filterOutNullValues(alreadySentAttributes);
            } else {
                return new HashMap<>();
            }
        } catch (IOException | JsonDataException | ClassCastException e) {
            logger.logException(e);
            return new HashMap<>();
        }
    }

    @Override
    public String loadVisitorUuid() {
        try {
            // Returns null both when the key is absent and when it holds a non-string value.
            return preferences.contains(VISITOR_UUID_KEY) ? preferences.getString(VISITOR_UUID_KEY, null) : null;
        } catch (ClassCastException e) {
            logger.logException(e);
            return null;
        }
    }

    @NonNull
    @Override
    public Set<String> loadSeenSurveyIds() {
        try {
            // The returned set comes straight from SharedPreferences, which requires callers not
            // to modify it; copy it before changing it.
            return preferences.getStringSet(SEEN_SURVEY_IDS_KEY, new HashSet<String>());
        } catch (ClassCastException e) {
            logger.logException(e);
            return new HashSet<>();
        }
    }

    @NonNull
    @Override
    public String loadSavedVersion() {
        // Stays an empty string when the key is missing or holds another type, so callers never
        // get null.
        String result = "";
        try {
            result = preferences.getString(SDK_VERSION_KEY, "");
        } catch (ClassCastException e) {
            logger.logException(e);
        }
        return result;
    }

    @NonNull
    @Override
    public Map<String, Date> loadFirstPresentationTimes() {
        return loadPresentationTimes(FIRST_PRESENTATION_TIMES_KEY);
    }

    @Override
    public void saveSurveysFirstPresentationTimes(@NotNull Map<String, Date> presentationTimesMap) {
        preferences.edit().putString(
                FIRST_PRESENTATION_TIMES_KEY,
                serializer.serializePresentationTimesMap(presentationTimesMap)
        ).apply();
    }

    @NonNull
    @Override
    public Map<String, Date> loadLastPresentationTimes() {
        return loadPresentationTimes(LAST_PRESENTATION_TIMES_KEY);
    }

    @Override
    public void saveSurveysLastPresentationTimes(@NonNull Map<String, Date> presentationTimesMap) {
        preferences.edit().putString(
                LAST_PRESENTATION_TIMES_KEY,
                serializer.serializePresentationTimesMap(presentationTimesMap)
        ).apply();
    }

    @NonNull
    private Map<String, Date> loadPresentationTimes(String presentationTimesKey) {
        try {
            if (preferences.contains(presentationTimesKey)) {
                String serialized = preferences.getString(presentationTimesKey, "");
                Map<String, Date> surveysTimes = serializer.deserializePresentationTimesMap(serialized);
                return MiscUtilsKt.filterOutNullValues(surveysTimes);
            } else {
                return new HashMap<>();
            }
        } catch (IOException | JsonDataException | ClassCastException e) {
            logger.logException(e);
            return new HashMap<>();
        }
    }

}
