/*
 * Stateless helpers for smiley-scale fragments that index answers by their text, detect the
 * three-option layout and submit a tapped smiley.
 */
package com.talsano.surveys.presentation.question.smileyscale

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.SubmitListener
import java.util.HashMap

object SmileyScaleUtils {

    @JvmStatic
    fun convertAnswersToMap(answers: List<QuestionPointAnswer>): Map<String, QuestionPointAnswer> {
        val answersMap = HashMap<String, QuestionPointAnswer>(answers.size)
        // Keys are possibleAnswer, so when two answers share a text the later one wins, and an
        // empty list gives an empty map.
        for (questionPointAnswer in answers) {
            answersMap[questionPointAnswer.possibleAnswer] = questionPointAnswer
        }
        return answersMap
    }

    @JvmStatic
    fun isThreeOptionsSmileyScale(size: Int): Boolean {
        return size == 3
    }

    @JvmStatic
    fun onSmileyClicked(questionPointAnswer: QuestionPointAnswer, submitListener: SubmitListener) {
        // Both content and answer carry the answer text, and the built answer goes straight to the
        // submit listener.
        with(SurveyAnswer()) {
            questionAnswerId = questionPointAnswer.id
            content = questionPointAnswer.possibleAnswer
            answer = questionPointAnswer.possibleAnswer
            submitListener.onSubmit(this)
        }
    }
}
