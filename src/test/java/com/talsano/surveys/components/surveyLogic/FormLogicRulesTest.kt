/*
 * Checks SurveyLogicImpl.getFormQuestionNextPointId with one rule, whose single group tests fields
 * 1 and 2 and leads to point 9. A field missing from the (field id, text) answers counts as not
 * filled in, and so does blank text.
 */
package com.talsano.surveys.components.surveyLogic

import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormCondition
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormGroup
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import org.junit.Assert.assertEquals
import org.junit.Test

/** A form's rules, as SurveyLogicImpl picks the next point from the fields' answers. */
class FormLogicRulesTest {
    private fun next(condition: SurveyLogicFormCondition, fieldOperator: SurveyLogicOperator, vararg answers: Pair<Long, String>) =
        SurveyLogicImpl().getFormQuestionNextPointId(
            answers.toList(),
            listOf(SurveyPointFormLogic(1, 9, SurveyLogicOperator.AND, listOf(SurveyLogicFormGroup(condition, fieldOperator, listOf(1, 2))))),
        )

    @Test
    fun aFieldWithoutAnAnswerEntryIsNotFilledIn() {
        // Field 2 has no entry at all, field 1 is blank.
        assertEquals(9L, next(SurveyLogicFormCondition.IS_NOT_FILLED_IN, SurveyLogicOperator.AND, 1L to " "))
        // Field 1 is filled, but the missing field 2 meets IS_NOT_FILLED_IN under OR.
        assertEquals(9L, next(SurveyLogicFormCondition.IS_NOT_FILLED_IN, SurveyLogicOperator.OR, 1L to "Ann"))
        // Neither field counts as filled, so the rule fails and null comes back.
        assertEquals(null, next(SurveyLogicFormCondition.IS_FILLED_IN, SurveyLogicOperator.OR, 1L to " "))
    }
}
