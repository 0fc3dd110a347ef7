/*
 * Describes storage for data awaiting upload: seen survey ids and answered survey points, each
 * saved as a whole set and loaded back as a non-null set, with clear dropping both.
 */
package com.talsano.surveys.infrastructure.storage;

import androidx.annotation.NonNull;

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint;

import java.util.Set;

public interface TalsanoSynchronizationStore {

    void saveSeenSurveyIdsToSend(@NonNull Set<String> seenSurveysIds);

    void saveAnswersToSend(@NonNull Set<AnsweredSurveyPoint> answersToSend);

    void clear();

    @NonNull
    Set<String> loadSeenSurveyIdsToSend();

    @NonNull
    Set<AnsweredSurveyPoint> loadAnswersToSend();

}
