/*
 * Hosts the micro-styled date picker as a survey question's content. The Factory puts the survey
 * point into the fragment arguments, and the layout is inflated before the picker is found,
 * colored and filled. The chosen date survives recreation: the calendar's Date is saved under
 * SELECTED_DATE and passed back to MicroDateView.setup. getAnswer turns the current selection into
 * a single answer string in the shared year-month-day pattern.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.date.QuestionDateFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MicroQuestionDateFragment : QuestionDateFragment<MicroColorScheme>() {

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): MicroQuestionDateFragment =
            MicroQuestionDateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_micro_question_date, container, false)

    /**
     * Set in findViews; applyColorScheme, bindData, onSaveInstanceState and getAnswer throw if
     * they run before it.
     */
    private lateinit var dateView: MicroDateView

    override fun findViews(view: View) {
        dateView = view.findViewById(R.id.fragment_micro_question_date_picker)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        dateView.applyColorScheme(colorScheme)
    }

    override fun bindData(savedInstanceState: Bundle?) {
        // Only a restored state carries a date. API 33 and up use the typed getSerializable, while
        // older versions use the untyped one with a safe cast that gives null for a non-Date
        // value.
        val savedDate = savedInstanceState?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(SELECTED_DATE, Date::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(SELECTED_DATE) as? Date
            }
        }
        dateView.setup(savedDate)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the live selection so bindData can restore it after the fragment is recreated.
        outState.putSerializable(SELECTED_DATE, dateView.calendar.time)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("SimpleDateFormat")
    override fun getAnswer(): List<SurveyAnswer> {
        // The Date includes the time of day, which the date-only pattern drops.
        val selectedDate = dateView.calendar.time
        return listOf(
            SurveyAnswer().apply {
                // Locale.US keeps the digits ASCII whatever the device locale; the time zone is the
                // device default. content and answer hold the same string.
                content = SimpleDateFormat(apiDateFormat, Locale.US).format(selectedDate)
                answer = content
            }
        )
    }

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
        private const val SELECTED_DATE = "SELECTED_DATE"
    }
}
