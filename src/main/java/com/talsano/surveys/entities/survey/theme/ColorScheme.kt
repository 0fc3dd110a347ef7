package com.talsano.surveys.entities.survey.theme

/**
 * The colours a survey screen is drawn with; each theme type has its own scheme.
 */
interface ColorScheme
