/*
 * The five smiley-scale labels as capitalised strings with spaces, from extremely unsatisfied up
 * to extremely happy.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SmileyScaleType {
    String EXTREMELY_UNSATISFIED = "Extremely unsatisfied";
    String UNSATISFIED = "Unsatisfied";
    String NEUTRAL = "Neutral";
    String HAPPY = "Happy";
    String EXTREMELY_HAPPY = "Extremely happy";
}
