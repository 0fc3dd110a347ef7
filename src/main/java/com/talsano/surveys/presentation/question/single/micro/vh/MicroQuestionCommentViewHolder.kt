/*
 * Binds one micro-style answer row that also holds a free-text comment field, sharing its styling
 * steps with MicroQuestionViewHolderCore. Fixed theming runs once in init. bind then repaints the
 * border and text for the selection state and fills in the data, so a recycled holder picks up the
 * new state every time. Edits in the comment input are written straight back into the bound
 * QuestionPointAnswer.
 */
package com.talsano.surveys.presentation.question.single.micro.vh

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.widgets.MicroTalsanoTextInput

class MicroQuestionCommentViewHolder(
    itemView: View,
    private val colorScheme: MicroColorScheme,
    isMultiQuestion: Boolean
) : MicroQuestionViewHolderCore(itemView) {

    private val radioButton = itemView.findViewById<AppCompatRadioButton>(R.id.item_micro_question_comment_radio_button)
    private val answerText = itemView.findViewById<TextView>(R.id.item_micro_question_comment_answer_text)
    private val background = itemView.findViewById<View>(R.id.item_micro_question_comment_background)
    private val input = itemView.findViewById<MicroTalsanoTextInput>(R.id.item_micro_question_comment_input)

    init {
        clipChildrenToViewBackground(itemView)
        setBackgroundColor(background, colorScheme)
        radioButton.background = getRippleDrawable(colorScheme)
        // isMultiQuestion picks a checkbox-style drawable instead of a radio one, and this choice
        // is fixed for the holder's lifetime.
        radioButton.setButtonDrawable(getButtonDrawable(colorScheme, isMultiQuestion))
        input.applyColorScheme(colorScheme)
    }

    fun bind(answer: QuestionPointAnswer, isSelected: Boolean, callback: View.OnClickListener) {
        colorBorder(itemView, isSelected, colorScheme)
        setTextAppearance(answerText, isSelected, colorScheme)
        bindData(answer, isSelected, callback)
    }

    private fun bindData(answer: QuestionPointAnswer, isSelected: Boolean, callback: View.OnClickListener) {
        answerText.text = answer.possibleAnswer
        radioButton.isChecked = isSelected
        itemView.setOnClickListener(callback)
        // The lambda writes each edit into the bound answer's comment, so typed text is kept on
        // the answer object and not only in a view that may be recycled for another position.
        input.bindTextInput(answer.comment, isSelected) {
            answer.comment = it
        }
        // The comment input is only shown for the selected answer.
        val params = input.layoutParams
        // Setting the height to 0 collapses the field, and assigning layoutParams back makes the
        // view lay out again.
        params.height = if (isSelected) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        input.layoutParams = params
    }
}
