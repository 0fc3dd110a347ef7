package com.talsano.surveys.entities.survey.audience.attributes

/**
 * One condition on a user trait. Moshi picks the subclass by the JSON "type" label.
 */
sealed class AudienceUserFilterAttribute {
    abstract val name: String
    abstract val type: AudienceUserFilterAttributeType
    abstract val operator: AudienceUserFilterAttributeOperator
    /**
     * Each subclass narrows this to its own element type.
     */
    abstract val values: List<*>
}
