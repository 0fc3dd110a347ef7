/*
 * Sealed marker type that groups the audience toggles declared in this package.
 */
package com.talsano.surveys.targeting.toggles

sealed interface AudienceToggle
