/*
 * String values for the two presentation styles, fullscreen and dialog.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PresentationStyle {
    String FULLSCREEN = "fullscreen";
    String DIALOG = "dialog";
}
