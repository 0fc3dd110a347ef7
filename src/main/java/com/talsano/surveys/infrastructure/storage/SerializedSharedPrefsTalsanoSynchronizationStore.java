/*
 * Keeps the queue of seen survey ids and answered survey points waiting to be sent, under two keys
 * of a SharedPreferences file. Ids are stored directly as a string set, while answers go through
 * the serializer as one string. Writes use apply(), so later reads in the same process see the new
 * values at once.
 */
package com.talsano.surveys.infrastructure.storage;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.squareup.moshi.JsonDataException;
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.serialization.TalsanoSerializer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SerializedSharedPrefsTalsanoSynchronizationStore implements TalsanoSynchronizationStore {

    private static final String SEEN_SURVEY_IDS_TO_SEND_KEY = "seenSurveyToSendIds";
    private static final String ANSWERS_TO_SEND_KEY = "answersToSend";

    private final SharedPreferences preferences;
    private final TalsanoSerializer serializer;
    private final Logger logger;

    public SerializedSharedPrefsTalsanoSynchronizationStore(SharedPreferences preferences,
                                                              TalsanoSerializer serializer,
                                                              Logger logger) {
        this.preferences = preferences;
        this.serializer = serializer;
        this.logger = logger;
    }

    @Override
    public void saveSeenSurveyIdsToSend(@NonNull Set<String> seenSurveysIds) {
        // Replaces the whole pending set, so callers must pass every id still to send, not only
        // new ones.
        preferences.edit().putStringSet(SEEN_SURVEY_IDS_TO_SEND_KEY, seenSurveysIds).apply();
    }

    @Override
    public void saveAnswersToSend(@NonNull Set<AnsweredSurveyPoint> answersToSend) {
        preferences.edit().putString(
                ANSWERS_TO_SEND_KEY,
                serializer.serializeAnsweredSurveyPoints(answersToSend)
        ).apply();
    }

    @Override
    public void clear() {
        // Only this store's two keys are removed, so other entries in the same preferences file
        // survive. TalsanoStore.clear, by contrast, wipes the whole file.
        preferences.edit()
                .remove(SEEN_SURVEY_IDS_TO_SEND_KEY)
                .remove(ANSWERS_TO_SEND_KEY)
                .apply();
    }

    @NonNull
    @Override
    public Set<String> loadSeenSurveyIdsToSend() {
        // An absent key yields a new empty set; otherwise the instance held by SharedPreferences
        // is returned, which should not be modified in place.
        return preferences.getStringSet(SEEN_SURVEY_IDS_TO_SEND_KEY, new HashSet<String>());
    }

    @NonNull
    @Override
    public Set<AnsweredSurveyPoint> loadAnswersToSend() {
        // Checked first so the serializer never receives the empty default string.
        if (!preferences.contains(ANSWERS_TO_SEND_KEY)) {
            return new HashSet<>();
        }

        try {
            String serialized = preferences.getString(ANSWERS_TO_SEND_KEY, "");
            return serializer.deserializeAnsweredSurveyPoints(serialized);
        } catch (IOException | JsonDataException e) {
            logger.logException(e);
            return new HashSet<>();
        }
    }

}
