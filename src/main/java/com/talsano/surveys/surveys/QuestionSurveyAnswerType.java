/*
 * String values for the eight question answer types; NUMERICAL maps to "numerical_scale" and SHAPE
 * to "rating", unlike their constant names.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface QuestionSurveyAnswerType {
    String SMILEY_SCALE = "smiley_scale";
    String SINGLE = "single";
    String MULTIPLE = "multiple";
    String TEXT = "text";
    String DATE = "date";
    String CSAT = "csat";
    String NUMERICAL = "numerical_scale";
    String SHAPE = "rating";
}
