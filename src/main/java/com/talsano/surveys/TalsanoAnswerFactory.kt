/*
 * Turns a survey point and the user's answers into a TalsanoAnswer by testing the point's kind and
 * answer type against an ordered chain of predicates, each paired with a builder. The first
 * predicate that matches picks the builder. Single-id, NPS, text and date builders read only the
 * first answer, while multiple-choice and form builders join all answers with " | ".
 * includeInputFields decides whether free-typed content such as comments, text answers and form
 * values reaches the value.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer

object TalsanoAnswerFactory {
    fun createTalsanoAnswer(
        question: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean
    ): TalsanoAnswer =
        when {
            // Order matters here. A "single" point with an empty answer list falls past this
            // branch, whereas a "multiple" point is matched below even with no answers.
            shouldReturnSingleAnswerId(question, answers) -> buildSingleIdAnswer(question, answers, includeInputFields)
            shouldReturnMultipleAnswerIds(question) -> buildMultipleIdsAnswer(question, answers, includeInputFields)
            shouldReturnTypeAndValue(question, answers) -> buildTypeAndValueAnswer(question, answers, includeInputFields)
            shouldReturnFormAnswer(question) -> buildFormAnswer(question, answers, includeInputFields)
            else -> TalsanoAnswer(question.answerType, null, null, null)
        }

    private fun shouldReturnSingleAnswerId(
        question: SurveyPoint,
        answers: List<SurveyAnswer>
    ): Boolean =
        answers.isNotEmpty() && question is SurveyQuestionSurveyPoint && listOf("single", "smiley_scale", "csat", "numerical_scale", "rating").contains(question.answerType)

    /**
     * Takes the id and text from the first answer only. For "single" with includeInputFields, the
     * text gains the typed comment, so answer "Other" with content "blue" gives "Other: blue".
     */
    private fun buildSingleIdAnswer(
        question: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean
    ): TalsanoAnswer =
        TalsanoAnswer(
            question.answerType,
            answers[0].questionAnswerId,
            null,
            if (question.answerType == "single" && includeInputFields) joinAnswerWithComment(answers[0]) else answers[0].answer
        )

    private fun shouldReturnMultipleAnswerIds(question: SurveyPoint): Boolean =
        question is SurveyQuestionSurveyPoint && question.answerType == "multiple"

    private fun buildMultipleIdsAnswer(
        question: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean
    ): TalsanoAnswer {
        // Answers without an id are dropped and repeated ids collapse into one set entry. With no
        // answers the set is empty, not null.
        val answerIds = answers.mapNotNull { it.questionAnswerId }.toSet()
        // An empty join, as from an empty answer list, becomes null rather than an empty string.
        val joinedAnswers = joinAnswers(answers, includeInputFields).takeIf { it.isNotEmpty() }

        return TalsanoAnswer(question.answerType, null, answerIds, joinedAnswers)
    }

    internal fun joinAnswerWithComment(answer: SurveyAnswer): String =
        answer.answer + (answer.content?.let { ": $it" } ?: "")

    private fun joinAnswers(answers: List<SurveyAnswer>, includeComments: Boolean) =
        answers.joinToString(separator = " | ") { answer ->
            if (includeComments) {
                joinAnswerWithComment(answer)
            } else {
                answer.answer.orEmpty()
            }
        }

    private fun shouldReturnTypeAndValue(
        question: SurveyPoint,
        answers: List<SurveyAnswer>
    ): Boolean {
        if (answers.isEmpty()) {
            return false
        }

        return question is SurveyNpsSurveyPoint || isTextOrDateSurveyQuestion(question)
    }

    private fun isTextOrDateSurveyQuestion(question: SurveyPoint) =
        question is SurveyQuestionSurveyPoint && (question.answerType == "text" || question.answerType == "date")

    private fun buildTypeAndValueAnswer(
        question: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean
    ): TalsanoAnswer {
        // Text answers are only reported when input fields are included
        val isTextQuestion = question is SurveyQuestionSurveyPoint && question.answerType == "text"
        // Only the first answer is read. NPS and date values are always kept, and text is kept
        // only when input fields are included.
        val answerText = if (isTextQuestion && !includeInputFields) null else answers[0].answer

        return TalsanoAnswer(question.answerType, null, null, answerText)
    }

    private fun shouldReturnFormAnswer(question: SurveyPoint): Boolean =
        question is SurveyFormSurveyPoint

    private fun buildFormAnswer(
        question: SurveyPoint,
        answers: List<SurveyAnswer>,
        includeInputFields: Boolean
    ): TalsanoAnswer {
        // Entries with blank content are skipped, and each entry is labelled by its answerType, so
        // ("age","42") and ("city","") give "age: 42". If no entries remain, the value is null.
        val joinedFormAnswers = if (includeInputFields) {
            joinFormFieldsAndValues(answers).takeIf { it.isNotEmpty() }
        } else {
            null
        }

        return TalsanoAnswer(question.answerType, null, null, joinedFormAnswers)
    }

    private fun joinFormFieldsAndValues(answers: List<SurveyAnswer>) =
        answers.filter { !it.content.isNullOrBlank() }.joinToString(separator = " | ") { answer ->
            val fieldName = answer.answerType
            val fieldValue = answer.content
            "$fieldName: $fieldValue"
        }
}
