package com.talsano.surveys.targeting

import com.talsano.surveys.components.audienceLogic.UserFilterAudienceLogicImpl
import com.talsano.surveys.entities.survey.audience.AudienceFilterType
import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.entities.survey.audience.AudienceUserFilter
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttributeOperator as B
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterDateTimeAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterDateTimeAttributeOperator as D
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterNumberAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterNumberAttributeOperator as N
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterStringAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterStringAttributeOperator as S
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttributeOperator as T
import com.talsano.surveys.traits.UserTrait
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

/** User attributes of each type, as UserFilterAudienceLogicImpl matches them against the traits. */
class UserAttributesRulesTest {
    private val now = 1_700_000_000_000L
    private val logic = UserFilterAudienceLogicImpl { now }

    private fun matches(
        attribute: AudienceUserFilterAttribute,
        vararg values: String?,
    ) = values.map { value ->
        logic.validate(listOf(UserTrait("k", value)), AudienceUserFilter(false, AudienceFilterType.USER_ATTRIBUTES, listOf(attribute), AudienceRelation.AND))
    }

    private fun string(op: S, vararg values: String) = AudienceUserFilterStringAttribute("k", op, values.toList())
    private fun number(op: N, vararg values: Double) = AudienceUserFilterNumberAttribute("k", op, values.toList())
    private fun date(op: D, vararg values: String) = AudienceUserFilterDateTimeAttribute("k", op, values.toList())

    @Test
    fun stringsAndBooleans() {
        assertEquals(listOf(true, false, false), matches(string(S.IS_EQUAL, "a", "b"), "b", "c", null))
        assertEquals(listOf(false, true), matches(string(S.IS_NOT_EQUAL, "a", "b"), "a", "c"))
        assertEquals(listOf(true, false), matches(string(S.CONTAINS, "ell"), "hello", "help"))
        assertEquals(listOf(false, true), matches(string(S.DOES_NOT_CONTAIN, "ell"), "hello", "help"))
        assertEquals(listOf(true, true), matches(string(S.ANY), "x", null))
        // A missing trait fails even ANY.
        assertEquals(false, logic.validate(emptyList(), AudienceUserFilter(false, AudienceFilterType.USER_ATTRIBUTES, listOf(string(S.ANY)), AudienceRelation.AND)))

        assertEquals(listOf(true, false, false), matches(AudienceUserFilterBooleanAttribute("k", B.IS_TRUE), "true", "false", "TRUE"))
        assertEquals(listOf(true, false), matches(AudienceUserFilterBooleanAttribute("k", B.IS_FALSE), "false", "1"))
    }

    @Test
    fun numbers() {
        assertEquals(listOf(true, false), matches(number(N.IS_EQUAL, 2.0, 3.0), "3", "4"))
        assertEquals(listOf(false, true), matches(number(N.IS_NOT_EQUAL, 2.0, 3.0), "3", "4"))
        assertEquals(listOf(true, false, false), matches(number(N.IS_GREATER_THAN, 5.0), "5.5", "5", "x"))
        assertEquals(listOf(true, false), matches(number(N.IS_GREATER_THAN_OR_EQUAL, 5.0), "5", "4.9"))
        assertEquals(listOf(true, false), matches(number(N.IS_LESS_THAN, 5.0), "4.9", "5"))
        assertEquals(listOf(true, false), matches(number(N.IS_LESS_THAN_OR_EQUAL, 5.0), "5", "5.1"))
        assertEquals(listOf(true, true, false), matches(number(N.IS_BETWEEN, 5.0, 10.0), "5", "10", "10.5"))
        assertEquals(listOf(false, true, true), matches(number(N.IS_NOT_BETWEEN, 5.0, 10.0), "7", "4", "11"))
        assertEquals(listOf(true, true), matches(number(N.ANY), "1", "x"))
    }

    @Test
    fun datesAndTimeIntervals() {
        assertEquals(listOf(true, false), matches(date(D.IS_EARLIER_THAN, "2024-05-06"), "2024-05-05T23:00:00Z", "2024-05-06T01:00:00Z"))
        assertEquals(listOf(true, false), matches(date(D.IS_LATER_THAN, "2024-05-06"), "2024-05-07T00:00:00Z", "2024-05-06T23:00:00Z"))
        assertEquals(listOf(true, false), matches(date(D.IS_ON_THE_DATE, "2024-05-06T08:00:00Z"), "2024-05-06T20:00:00Z", "2024-05-07T00:00:00Z"))
        assertEquals(listOf(true, true, false), matches(date(D.IS_BETWEEN, "2024-01-01", "2024-12-31"), "2024-01-01", "2024-12-31T12:00:00Z", "2025-01-01"))
        assertEquals(listOf(false, true), matches(date(D.IS_NOT_BETWEEN, "2024-01-01", "2024-12-31"), "2024-06-01", "2023-12-31"))

        // Intervals are milliseconds after the trait's moment, against the clock.
        val tenMinutesAgo = UserTrait("k", Date(now - 600_000)).value
        fun interval(op: T, ms: Long) = AudienceUserFilterTimeIntervalAttribute("k", op, listOf(ms))
        assertEquals(listOf(true, false), matches(interval(T.IS_GREATER_THAN, 300_000), tenMinutesAgo, "not a date"))
        assertEquals(listOf(false, true), matches(interval(T.IS_LESS_THAN, 300_000), tenMinutesAgo).plus(matches(interval(T.IS_LESS_THAN, 1_200_000), tenMinutesAgo)))
    }

    @Test
    fun attributesFollowTheFilterRelation() {
        val traits = listOf(UserTrait("plan", "pro"), UserTrait("age", 30))
        val attributes = listOf(AudienceUserFilterStringAttribute("plan", S.IS_EQUAL, listOf("pro")), AudienceUserFilterNumberAttribute("age", N.IS_LESS_THAN, listOf(18.0)))
        fun filter(relation: AudienceRelation) = AudienceUserFilter(false, AudienceFilterType.USER_ATTRIBUTES, attributes, relation)
        assertEquals(listOf(false, true), listOf(logic.validate(traits, filter(AudienceRelation.AND)), logic.validate(traits, filter(AudienceRelation.OR))))
    }
}
