/*
 * String values for the four survey types, each formed as "Survey" followed by the type name.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SurveyType {
    String QUESTION = "SurveyQuestion";
    String FORM = "SurveyForm";
    String NPS = "SurveyNps";
    String CTA = "SurveyCta";
}
