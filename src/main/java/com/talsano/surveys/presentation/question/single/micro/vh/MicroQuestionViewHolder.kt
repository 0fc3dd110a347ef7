/*
 * Binds one micro-style answer row without a comment field, made of a selectable button and the
 * answer text. The row is themed once when the holder is created and restyled on each bind. Shared
 * styling comes from MicroQuestionViewHolderCore. bind must run for every position, because
 * border, text style, checked state and click listener are all set there and would otherwise keep
 * a recycled row's values.
 */
package com.talsano.surveys.presentation.question.single.micro.vh

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

class MicroQuestionViewHolder(
    itemView: View,
    private val colorScheme: MicroColorScheme,
    isMultiQuestion: Boolean
) : MicroQuestionViewHolderCore(itemView) {

    private val radioButton = itemView.findViewById<AppCompatRadioButton>(R.id.item_micro_question_radio_button)
    private val answerText = itemView.findViewById<TextView>(R.id.item_micro_question_answer_text)
    private val background = itemView.findViewById<View>(R.id.item_micro_question_background)

    init {
        clipChildrenToViewBackground(itemView)
        setBackgroundColor(background, colorScheme)
        radioButton.background = getRippleDrawable(colorScheme)
        radioButton.setButtonDrawable(getButtonDrawable(colorScheme, isMultiQuestion))
    }

    fun bind(answer: QuestionPointAnswer, isSelected: Boolean, callback: View.OnClickListener) {
        colorBorder(itemView, isSelected, colorScheme)
        setTextAppearance(answerText, isSelected, colorScheme)
        bindData(answer, isSelected, callback)
    }

    private fun bindData(answer: QuestionPointAnswer, isSelected: Boolean, callback: View.OnClickListener) {
        answerText.text = answer.possibleAnswer
        radioButton.isChecked = isSelected
        // The caller's listener replaces any earlier one, so a recycled row reacts only for its
        // current answer.
        itemView.setOnClickListener(callback)
    }
}
