/*
 * String values for the six condition types, in lower snake case, from screen and event through to
 * platform.
 */
package com.talsano.surveys.targeting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConditionType {
    String SCREEN = "screen";
    String EVENT = "event";
    String LOCALE = "locale";
    String KNOWN_USER = "known_user";
    String USER_ATTRIBUTES = "user_attributes";
    String PLATFORM = "platform";
}
