/*
 * Chooses which survey point comes next after a question is answered by checking branching rules,
 * with one entry point for each question kind. Each public method sorts its rules by orderNumber,
 * tests them in that order with the matching private resolver, and returns the goTo of the first
 * rule that matches, or null when the list is empty or no rule matches. A resolver treats a
 * missing condition or operator as "no match", so an incomplete rule is skipped rather than
 * failing. Form rules are nested: a rule combines its groups with one operator, and each group
 * combines its fields with its own field operator. The class keeps no state, so calls can come in
 * any order.
 */
package com.talsano.surveys.components.surveyLogic

import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyLogicDateCondition
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyPointDateLogic
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormCondition
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormGroup
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyLogicMultipleCondition
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyPointMultipleLogic
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyLogicRangeCondition
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyLogicSingleCondition
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyLogicTextCondition
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyPointTextLogic

class SurveyLogicImpl : SurveyLogic {

    override fun getTextQuestionNextPointId(
        answer: String?,
        logics: List<SurveyPointTextLogic>,
    ): Long? {
        // The earliest matching rule decides the result, so orderNumber sets precedence. sortedBy
        // is stable, so rules with equal orderNumber keep their input order. Example: rule A with
        // order 2, IS [5] and goTo 10, and rule B with order 1, HAS_ANY_VALUE and goTo 20; for
        // answer 5, B is tested first and 20 is returned.
        return logics.sortedBy { it.orderNumber }
            .firstOrNull { resolveTextLogic(answer, it) }?.goTo
    }

    override fun getDateQuestionNextPointId(
        answer: String?,
        logics: List<SurveyPointDateLogic>,
    ): Long? {
        return logics.sortedBy { it.orderNumber }
            .firstOrNull { resolveDateLogic(answer, it) }?.goTo
    }

    override fun getRangeQuestionNextPointId(
        answerId: Long,
        logics: List<SurveyPointRangeLogic>,
    ): Long? {
        return logics.sortedBy { it.orderNumber }
            .firstOrNull { resolveRangeLogic(answerId, it) }?.goTo
    }

    override fun getSingleQuestionNextPointId(
        answerId: Long,
        logics: List<SurveyPointSingleLogic>,
    ): Long? {
        return logics.sortedBy { it.orderNumber }
            .firstOrNull { resolveSingleLogic(answerId, it) }?.goTo
    }

    override fun getMultipleQuestionNextPointId(
        answersIds: List<Long>,
        logics: List<SurveyPointMultipleLogic>,
    ): Long? {
        return logics.sortedBy { it.orderNumber }
            .firstOrNull { resolveMultipleLogic(answersIds, it) }?.goTo
    }

    override fun getFormQuestionNextPointId(
        answers: List<Pair<Long, String>>,
        logics: List<SurveyPointFormLogic>,
    ): Long? {
        return logics.sortedBy { it.orderNumber }
            .firstOrNull { resolveFormLogic(answers, it) }?.goTo
    }

    private fun resolveTextLogic(
        answer: String?,
        surveyLogic: SurveyPointTextLogic,
    ): Boolean {
        // The early return exits the whole resolver, so a rule with no condition never matches.
        return when (surveyLogic.condition ?: return false) {
            SurveyLogicTextCondition.HAS_ANY_VALUE -> true
            // An answer made only of whitespace counts as unanswered here, the same as null.
            SurveyLogicTextCondition.QUESTION_IS_ANSWERED -> !answer.isNullOrBlank()
            SurveyLogicTextCondition.QUESTION_IS_NOT_ANSWERED -> answer.isNullOrBlank()
            SurveyLogicTextCondition.ANSWER_CONTAINS ->
                when (surveyLogic.operator) {
                    // The match ignores case and looks for substrings. Example: for "Hello World"
                    // and values ["world", "foo"], AND gives false and OR gives true. With an
                    // empty values list, AND matches any answer, even null, because all() over
                    // nothing is true, while OR never matches.
                    SurveyLogicOperator.AND -> surveyLogic.values.all { answer != null && answer.lowercase().contains(it.lowercase()) }
                    SurveyLogicOperator.OR -> surveyLogic.values.any { answer != null && answer.lowercase().contains(it.lowercase()) }
                    // A rule with no operator never matches.
                    null -> false
                }

            SurveyLogicTextCondition.ANSWER_DOES_NOT_CONTAIN ->
                when (surveyLogic.operator) {
                    // A null answer fails every value here. So an unanswered question never
                    // satisfies DOES_NOT_CONTAIN, with either operator.
                    SurveyLogicOperator.AND -> surveyLogic.values.all { answer != null && !answer.lowercase().contains(it.lowercase()) }
                    SurveyLogicOperator.OR -> surveyLogic.values.any { answer != null && !answer.lowercase().contains(it.lowercase()) }
                    null -> false
                }
        }
    }

    private fun resolveDateLogic(
        answer: String?,
        surveyLogic: SurveyPointDateLogic,
    ): Boolean {
        return when (surveyLogic.condition ?: return false) {
            SurveyLogicDateCondition.HAS_ANY_VALUE -> true
            SurveyLogicDateCondition.QUESTION_IS_ANSWERED -> !answer.isNullOrBlank()
            SurveyLogicDateCondition.QUESTION_IS_NOT_ANSWERED -> answer.isNullOrBlank()
        }
    }

    private fun resolveRangeLogic(
        answerId: Long,
        surveyLogic: SurveyPointRangeLogic,
    ): Boolean {
        return when (surveyLogic.condition ?: return false) {
            SurveyLogicRangeCondition.HAS_ANY_VALUE -> true
            // Values hold answer ids. The answer matches when its id is among them.
            SurveyLogicRangeCondition.IS -> surveyLogic.values.contains(answerId)
            SurveyLogicRangeCondition.IS_NOT -> !surveyLogic.values.contains(answerId)
            // Needs exactly two values, which bound an inclusive range. Example: for values [3,
            // 7], answers 3 and 7 match and 8 does not. If values[0] is greater than values[1],
            // the range is empty and nothing matches.
            SurveyLogicRangeCondition.IS_BETWEEN ->
                surveyLogic.values.size == 2 && answerId in surveyLogic.values[0]..surveyLogic.values[1]
        }
    }

    private fun resolveSingleLogic(
        answerId: Long,
        surveyLogic: SurveyPointSingleLogic,
    ): Boolean {
        return when (surveyLogic.condition ?: return false) {
            SurveyLogicSingleCondition.HAS_ANY_VALUE -> true
            SurveyLogicSingleCondition.IS -> surveyLogic.values.contains(answerId)
            SurveyLogicSingleCondition.IS_NOT -> !surveyLogic.values.contains(answerId)
        }
    }

    private fun resolveMultipleLogic(
        answerIds: List<Long>,
        surveyLogic: SurveyPointMultipleLogic,
    ): Boolean {
        return when (surveyLogic.condition ?: return false) {
            SurveyLogicMultipleCondition.HAS_ANY_VALUE -> true
            // Sorting both lists makes the check ignore order, but duplicates still count: [1, 1,
            // 2] is not equal to [1, 2]. An empty selection never matches, even when values is
            // also empty.
            SurveyLogicMultipleCondition.IS_EXACTLY -> answerIds.isNotEmpty() && answerIds.sorted() == surveyLogic.values.sorted()
            // Extra selections do not block a match. Example: values [2, 3] with answers [1, 2, 3]
            // gives true. An empty values list never matches.
            SurveyLogicMultipleCondition.INCLUDES_ALL -> surveyLogic.values.isNotEmpty() && answerIds.containsAll(surveyLogic.values)
            SurveyLogicMultipleCondition.INCLUDES_ANY -> answerIds.isNotEmpty() && answerIds.any { surveyLogic.values.contains(it) }
            // Needs at least one selection. An empty selection does not count as "includes none".
            SurveyLogicMultipleCondition.DOES_NOT_INCLUDE_ANY -> answerIds.isNotEmpty() && answerIds.none { surveyLogic.values.contains(it) }
        }
    }

    private fun resolveFormLogic(
        answers: List<Pair<Long, String>>,
        surveyLogic: SurveyPointFormLogic,
    ): Boolean {
        return when (surveyLogic.logicOperator ?: return false) {
            // AND with no groups gives false instead of the vacuous true. OR with no groups is
            // already false.
            SurveyLogicOperator.AND -> surveyLogic.groups.isNotEmpty() && surveyLogic.groups.all { resolveFormGroup(answers, it) }
            SurveyLogicOperator.OR -> surveyLogic.groups.any { resolveFormGroup(answers, it) }
        }
    }

    private fun resolveFormGroup(
        answers: List<Pair<Long, String>>,
        group: SurveyLogicFormGroup,
    ): Boolean {
        return when (group.condition ?: return false) {
            SurveyLogicFormCondition.HAS_ANY_VALUE -> resolveHasAnyValueFormLogic(answers, group)
            SurveyLogicFormCondition.IS_FILLED_IN -> resolveIsFilledInFormLogic(answers, group)
            SurveyLogicFormCondition.IS_NOT_FILLED_IN -> resolveIsNotFilledInFormLogic(answers, group)
        }
    }

    private fun resolveIsFilledInFormLogic(
        answers: List<Pair<Long, String>>,
        logic: SurveyLogicFormGroup,
    ): Boolean {
        // Looks up each field in the first answer entry with that id. Later entries for the same
        // id are ignored.
        return when (logic.fieldOperator ?: return false) {
            SurveyLogicOperator.AND ->
                logic.fields.isNotEmpty() &&
                    logic.fields.all { id -> answers.firstOrNull { it.first == id }?.second?.isNotBlank() == true }
            // A field counts as filled only when its entry exists and its text is not blank.
            SurveyLogicOperator.OR -> logic.fields.any { id -> answers.firstOrNull { it.first == id }?.second?.isNotBlank() == true }
        }
    }

    // A field without an answer entry counts as not filled in
    private fun resolveIsNotFilledInFormLogic(
        answers: List<Pair<Long, String>>,
        logic: SurveyLogicFormGroup,
    ): Boolean {
        // The "!= false" turns a missing entry (null) into true, and a blank text value also
        // counts as not filled in.
        return when (logic.fieldOperator ?: return false) {
            SurveyLogicOperator.AND ->
                logic.fields.isNotEmpty() &&
                    logic.fields.all { id -> answers.firstOrNull { it.first == id }?.second?.isBlank() != false }
            SurveyLogicOperator.OR -> logic.fields.any { id -> answers.firstOrNull { it.first == id }?.second?.isBlank() != false }
        }
    }

    private fun resolveHasAnyValueFormLogic(
        answers: List<Pair<Long, String>>,
        logic: SurveyLogicFormGroup,
    ): Boolean {
        // The wildcard id is checked before fieldOperator, so a group that lists it matches even
        // when its operator is null.
        if (logic.fields.any { it == ANY_FIELD_ID }) {
            return true
        }
        return when (logic.fieldOperator ?: return false) {
            SurveyLogicOperator.AND ->
                logic.fields.isNotEmpty() &&
                    logic.fields.all { fieldId -> answers.any { it.first == fieldId } }
            SurveyLogicOperator.OR ->
                logic.fields.any { fieldId -> answers.any { it.first == fieldId } }
        }
    }

    companion object {
        // Field id that matches any field of the form
        const val ANY_FIELD_ID = -1L
    }
}
