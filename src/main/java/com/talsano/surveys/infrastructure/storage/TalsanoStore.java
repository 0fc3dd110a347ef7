/*
 * Describes persistent storage for per-device survey state: user traits, visitor id, attributes
 * already sent, seen survey ids, the saved SDK version and first and last presentation times per
 * survey. Loads marked @NonNull promise an empty value rather than null when nothing usable is
 * stored.
 */
package com.talsano.surveys.infrastructure.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.traits.UserTrait;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TalsanoStore {

    void saveUserTraits(List<UserTrait> userTraits);

    void saveVisitorUuid(String visitorUuid);

    void saveAlreadySentUserAttributes(Map<String, String> alreadySentUserAttributes);

    void saveSeenSurveyIds(@NonNull Set<String> seenSurveysIds);

    void saveCurrentSdkVersion(String currentVersion);

    /**
     * Brings stored data up to the current schema using the given migrations, each identified by
     * its target version.
     */
    void migrateSchemaIfNeeded(List<TalsanoStoreMigration> migrations);

    void clear();

    @NonNull
    List<UserTrait> loadTraits();

    /**
     * Returns null when no stored trait has the key.
     */
    @Nullable
    UserTrait findUserTrait(@NonNull String key);

    @NonNull
    Map<String, String> loadAlreadySentAttributes();

    @Nullable
    String loadVisitorUuid();

    @NonNull
    Set<String> loadSeenSurveyIds();

    @NonNull
    String loadSavedVersion();

    @NonNull
    Map<String, Date> loadFirstPresentationTimes();

    void saveSurveysFirstPresentationTimes(@NotNull Map<String, Date> presentationTimesMap);

    @NonNull
    Map<String, Date> loadLastPresentationTimes();

    void saveSurveysLastPresentationTimes(@NotNull Map<String, Date> presentationTimesMap);

}
