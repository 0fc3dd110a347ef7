/*
 * String values for the three CTA answer types, held on a source-retention annotation type.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CtaSurveyAnswerType {
    String BUTTON_CLOSE = "button_close";
    String BUTTON_NEXT = "button_next";
    String BUTTON_LINK = "button_link";
}
