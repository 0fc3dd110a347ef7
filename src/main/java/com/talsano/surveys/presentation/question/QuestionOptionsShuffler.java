/*
 * Decides the order in which a question's answer options are shown, shuffling only when the
 * point's single- or multiple-choice settings ask for it. When randomizeExceptLast is also set,
 * the final option keeps last place while the rest are shuffled.
 */
package com.talsano.surveys.presentation.question;

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer;
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings;
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionOptionsShuffler {

    public static List<QuestionPointAnswer> shuffleListIfNecessary(SurveyQuestionSurveyPoint surveyQuestionPoint) {
        if (surveyQuestionPoint.settings == null) {
            return surveyQuestionPoint.answers;
        }

        // Settings of any other type leave both flags false, so their answers keep the stored
        // order.
        Boolean randomizeAnswers = false;
        Boolean randomizeExceptLast = false;
        if (surveyQuestionPoint.settings instanceof SurveyPointSingleSettings) {
            randomizeAnswers = ((SurveyPointSingleSettings) surveyQuestionPoint.settings).getRandomizeAnswers();
            randomizeExceptLast = ((SurveyPointSingleSettings) surveyQuestionPoint.settings).getRandomizeExceptLast();
        }
        if (surveyQuestionPoint.settings instanceof SurveyPointMultipleSettings) {
            randomizeAnswers = ((SurveyPointMultipleSettings) surveyQuestionPoint.settings).getRandomizeAnswers();
            randomizeExceptLast = ((SurveyPointMultipleSettings) surveyQuestionPoint.settings).getRandomizeExceptLast();
        }

        // Boolean.TRUE.equals treats a null flag as false; this path returns the point's own list,
        // not a copy.
        if (!Boolean.TRUE.equals(randomizeAnswers)) {
            return surveyQuestionPoint.answers;
        }

        // Shuffling a copy leaves the point's list in stored order. Example with except-last: [A,
        // B, C, D] becomes [A, B, C], shuffles to say [C, A, B], then D is appended from the
        // original list, giving [C, A, B, D]; this path needs at least one answer.
        List<QuestionPointAnswer> answers = new ArrayList<>(surveyQuestionPoint.answers);
        if (Boolean.TRUE.equals(randomizeExceptLast)) {
            answers.remove(answers.size() - 1);
        }
        Collections.shuffle(answers);
        if (Boolean.TRUE.equals(randomizeExceptLast)) {
            answers.add(surveyQuestionPoint.answers.get(surveyQuestionPoint.answers.size() - 1));
        }
        return answers;
    }
}
