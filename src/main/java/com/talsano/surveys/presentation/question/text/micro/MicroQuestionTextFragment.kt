/*
 * Shows one text input for a text survey question in the micro theme and reports what was typed as
 * the answer. findViews must run before applyColorScheme and bindData, since both use the lateinit
 * input view. The input's change callback keeps inputText current, so getAnswer can read it at any
 * time. Factory creates the fragment with the survey point stored in its arguments under
 * SURVEY_POINT.
 */
package com.talsano.surveys.presentation.question.text.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.text.QuestionTextFragment
import com.talsano.surveys.widgets.MicroTalsanoTextInput

class MicroQuestionTextFragment : QuestionTextFragment<MicroColorScheme>() {

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
    }

    private lateinit var inputTextView: MicroTalsanoTextInput
    /**
     * Starts empty, so an answer taken before any typing holds an empty string.
     */
    private var inputText = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_micro_question_text, container, false)
    }

    override fun findViews(view: View) {
        inputTextView = view.findViewById(R.id.fragment_micro_question_text_input)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        inputTextView.applyColorScheme(colorScheme)
    }

    override fun bindData(savedInstanceState: Bundle?) {
        // The input starts with the current inputText, and each change overwrites it.
        inputTextView.bindTextInput(inputText, false) {
            inputText = it
        }
    }

    override fun getAnswer(): List<SurveyAnswer> {
        return listOf(
            SurveyAnswer().apply {
                content = inputText
                answer = inputText
            }
        )
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): MicroQuestionTextFragment {
            return MicroQuestionTextFragment().apply {
                val bundle = Bundle().apply {
                    // The survey point is put in the bundle as a Parcelable, so it is kept with
                    // the fragment's arguments.
                    putParcelable(SURVEY_POINT, surveyPoint)
                }
                arguments = bundle
            }
        }
    }
}
