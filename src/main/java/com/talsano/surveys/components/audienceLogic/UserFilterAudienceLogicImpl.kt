/*
 * Decides whether a user's traits satisfy an audience user filter by checking each filter
 * attribute against the trait with the same key. It then folds the per-attribute results with the
 * filter's AND or OR relation. Each attribute is routed on its type tag to a check that reads the
 * trait's string value as text, a number, a strict boolean, a date part or a timestamp. A null or
 * unparseable trait value matches only under ANY, and in number, date and interval checks so does
 * a missing first filter value. Interval checks read the current time from the injected provider,
 * so their result depends on when validate runs.
 */
package com.talsano.surveys.components.audienceLogic

import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.entities.survey.audience.AudienceUserFilter
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterAttributeType
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttributeOperator
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterDateTimeAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterDateTimeAttributeOperator
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterNumberAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterNumberAttributeOperator
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterStringAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterStringAttributeOperator
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.DateUtils
import com.talsano.surveys.utils.TimestampProvider

internal class UserFilterAudienceLogicImpl(
    private val timestampProvider: TimestampProvider
) : UserFilterAudienceLogic {

    /**
     * All conditions are evaluated first with no short-circuit, then reduced left to right; for
     * example, results [true, false, true] give false under AND and true under OR.
     */
    override fun validate(traits: List<UserTrait>, filter: AudienceUserFilter): Boolean {
        val conditions = filter.values
        // reduce throws on an empty list, so this early return is required; it also means an empty
        // filter matches every user.
        if (conditions.isEmpty()) return true
        val results = conditions.map { validateAttribute(it, traits) }
        return results.reduce { acc, result ->
            when (filter.relation) {
                AudienceRelation.AND -> acc && result
                AudienceRelation.OR -> acc || result
            }
        }
    }

    private fun validateAttribute(attribute: AudienceUserFilterAttribute, traits: List<UserTrait>): Boolean {
        // Only the first trait with a matching key is used, and an attribute the user has no trait
        // for fails even when its operator is ANY.
        val trait = traits.firstOrNull { it.key == attribute.name } ?: return false

        // The casts rely on the type tag agreeing with the attribute's concrete class; a mismatch
        // throws ClassCastException.
        return when (attribute.type) {
            AudienceUserFilterAttributeType.STRING -> validateString(attribute as AudienceUserFilterStringAttribute, trait)
            AudienceUserFilterAttributeType.NUMBER -> validateNumber(attribute as AudienceUserFilterNumberAttribute, trait)
            AudienceUserFilterAttributeType.BOOLEAN -> validateBoolean(attribute as AudienceUserFilterBooleanAttribute, trait)
            AudienceUserFilterAttributeType.DATETIME -> validateDate(attribute as AudienceUserFilterDateTimeAttribute, trait)
            AudienceUserFilterAttributeType.TIME_INTERVAL -> validateTimeInterval(attribute as AudienceUserFilterTimeIntervalAttribute, trait)
        }
    }

    private fun validateString(
        attribute: AudienceUserFilterStringAttribute,
        trait: UserTrait
    ): Boolean {
        val traitValue = trait.value ?: return attribute.operator == AudienceUserFilterStringAttributeOperator.ANY
        return when (attribute.operator) {
            // Positive operators pass if any listed value matches, while negated ones need every
            // listed value to miss; with an empty values list IS_EQUAL and CONTAINS are false and
            // the negated operators true.
            AudienceUserFilterStringAttributeOperator.IS_EQUAL -> {
                attribute.values.any { traitValue == it }
            }

            AudienceUserFilterStringAttributeOperator.IS_NOT_EQUAL -> {
                attribute.values.all { traitValue != it }
            }

            // This is a case-sensitive substring test, so "premium_user" contains "premium" but
            // not "Premium".
            AudienceUserFilterStringAttributeOperator.CONTAINS -> {
                attribute.values.any { traitValue.contains(it) }
            }

            AudienceUserFilterStringAttributeOperator.DOES_NOT_CONTAIN -> {
                attribute.values.all { !traitValue.contains(it) }
            }

            AudienceUserFilterStringAttributeOperator.ANY -> true
        }
    }

    private fun validateNumber(attribute: AudienceUserFilterNumberAttribute, trait: UserTrait): Boolean {
        val traitValue = trait.value?.toDoubleOrNull() ?: return attribute.operator == AudienceUserFilterNumberAttributeOperator.ANY
        // Unlike the string check, an empty values list here matches only under ANY, so
        // IS_NOT_EQUAL with no values is false.
        val firstValue = attribute.values.getOrNull(0) ?: return attribute.operator == AudienceUserFilterNumberAttributeOperator.ANY
        val secondValue = attribute.values.getOrNull(1)

        return when (attribute.operator) {
            AudienceUserFilterNumberAttributeOperator.IS_EQUAL -> {
                // Comparison is exact on doubles, so a trait "0.3" equals a listed 0.3 but not a
                // listed value computed as 0.1 + 0.2.
                attribute.values.any { traitValue == it }
            }

            AudienceUserFilterNumberAttributeOperator.IS_NOT_EQUAL -> {
                attribute.values.all { traitValue != it }
            }

            // The ordering operators use only the first value and ignore any others.
            AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN -> {
                traitValue > firstValue
            }

            AudienceUserFilterNumberAttributeOperator.IS_GREATER_THAN_OR_EQUAL -> {
                traitValue >= firstValue
            }

            AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN -> {
                traitValue < firstValue
            }

            AudienceUserFilterNumberAttributeOperator.IS_LESS_THAN_OR_EQUAL -> {
                traitValue <= firstValue
            }

            AudienceUserFilterNumberAttributeOperator.IS_BETWEEN -> {
                // The range is inclusive at both ends: with values [10, 20], 10 and 20 are between
                // and 9.9 is not. If the first value exceeds the second, the range is empty, so
                // IS_BETWEEN is false and IS_NOT_BETWEEN true. A missing second value makes both
                // false.
                secondValue != null && traitValue in firstValue..secondValue
            }

            AudienceUserFilterNumberAttributeOperator.IS_NOT_BETWEEN -> {
                secondValue != null && traitValue !in firstValue..secondValue
            }

            AudienceUserFilterNumberAttributeOperator.ANY -> true
        }
    }

    private fun validateBoolean(attribute: AudienceUserFilterBooleanAttribute, trait: UserTrait): Boolean {
        // Only the exact texts "true" and "false" parse; "TRUE" or "1" become null, which fails
        // both IS_TRUE and IS_FALSE.
        val traitValue = trait.value?.toBooleanStrictOrNull()
        return when (attribute.operator) {
            AudienceUserFilterBooleanAttributeOperator.IS_TRUE -> traitValue == true
            AudienceUserFilterBooleanAttributeOperator.IS_FALSE -> traitValue == false
            AudienceUserFilterBooleanAttributeOperator.ANY -> true
        }
    }

    private fun validateDate(attribute: AudienceUserFilterDateTimeAttribute, trait: UserTrait): Boolean {
        // Dates are compared as the strings DateUtils.getDateOnlyPart returns, in character order,
        // and a null from it falls back to the ANY check.
        val traitValue = trait.value
            ?.getDateOnlyPart()
            ?: return attribute.operator == AudienceUserFilterDateTimeAttributeOperator.ANY
        val firstValue = attribute.values.getOrNull(0)
            ?.getDateOnlyPart()
            ?: return attribute.operator == AudienceUserFilterDateTimeAttributeOperator.ANY
        val secondValue = attribute.values.getOrNull(1)?.getDateOnlyPart()

        return when (attribute.operator) {
            AudienceUserFilterDateTimeAttributeOperator.IS_EARLIER_THAN -> traitValue < firstValue
            AudienceUserFilterDateTimeAttributeOperator.IS_LATER_THAN -> traitValue > firstValue
            AudienceUserFilterDateTimeAttributeOperator.IS_ON_THE_DATE -> traitValue == firstValue
            // Both bounds are inclusive here and in IS_NOT_BETWEEN below, which is the exact
            // negation when a second value exists.
            AudienceUserFilterDateTimeAttributeOperator.IS_BETWEEN -> secondValue != null && traitValue >= firstValue && traitValue <= secondValue
            AudienceUserFilterDateTimeAttributeOperator.IS_NOT_BETWEEN -> secondValue != null && traitValue !in (firstValue..secondValue)
            AudienceUserFilterDateTimeAttributeOperator.ANY -> true
        }
    }

    /**
     * Wrapping the utility as a nullable-returning extension lets the chains above use safe calls
     * and elvis fallbacks.
     */
    private fun String.getDateOnlyPart(): String? {
        return DateUtils.getDateOnlyPart(this)
    }

    private fun validateTimeInterval(attribute: AudienceUserFilterTimeIntervalAttribute, trait: UserTrait): Boolean {
        // The interval is added directly to the parsed trait time, so it must share that unit.
        val traitValue = trait.value?.let { DateUtils.fromIsoStringToMillis(it) } ?: return attribute.operator == AudienceUserFilterTimeIntervalAttributeOperator.ANY
        val interval = attribute.values.firstOrNull() ?: return attribute.operator == AudienceUserFilterTimeIntervalAttributeOperator.ANY
        return when (attribute.operator) {
            AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN -> {
                // For example, with trait time 1,000,000 and interval 60,000, IS_GREATER_THAN
                // holds once now exceeds 1,060,000. At exactly 1,060,000 neither IS_GREATER_THAN
                // nor IS_LESS_THAN matches.
                timestampProvider.currentTimeMillis() > traitValue + interval
            }
            AudienceUserFilterTimeIntervalAttributeOperator.IS_LESS_THAN -> {
                timestampProvider.currentTimeMillis() < traitValue + interval
            }
            AudienceUserFilterTimeIntervalAttributeOperator.ANY -> true
        }
    }
}
