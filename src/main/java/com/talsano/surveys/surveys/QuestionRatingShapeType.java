/*
 * String values for the three rating shapes: stars, thumbs and hearts.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface QuestionRatingShapeType {
    String STARS = "stars";
    String THUMBS = "thumbs";
    String HEARTS = "hearts";
}
