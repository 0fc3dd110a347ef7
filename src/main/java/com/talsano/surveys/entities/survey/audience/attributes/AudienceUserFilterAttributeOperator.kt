package com.talsano.surveys.entities.survey.audience.attributes

/**
 * Marker for the operator enums of the attribute types.
 */
interface AudienceUserFilterAttributeOperator
