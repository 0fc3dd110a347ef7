/*
 * Shows a micro numerical question and submits the tapped answer right away. Factory stores the
 * survey point in the fragment arguments. bindData reads the point back and hands it, with the
 * orientation, to MicroNumericalView. This fragment is registered as that view's
 * MicroNumericalAdapter.Listener from onStart until onStop, and each tap becomes a SurveyAnswer
 * passed to submitListener.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.numerical.NumericalContentFragment
import com.talsano.surveys.utils.ScreenUtils

internal class MicroNumericalContentFragment : NumericalContentFragment<MicroColorScheme>(),
    MicroNumericalAdapter.Listener {

    companion object {
        /**
         * Bundle key used both by the Factory write and the bindData read.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
    }

    /**
     * Assigned in findViews. Reading it earlier throws UninitializedPropertyAccessException, so
     * findViews must run before applyColorScheme and bindData.
     */
    private lateinit var numericalView: MicroNumericalView

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): MicroNumericalContentFragment {
            return MicroNumericalContentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_micro_numerical,
        container,
        false
    )

    override fun findViews(view: View) {
        numericalView = view.findViewById(R.id.fragment_micro_numerical_view)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        numericalView.applyColorScheme(colorScheme)
    }

    override fun bindData(savedInstanceState: Bundle?) {
        val isLandscape = ScreenUtils.isLandscape(resources)
        val surveyPoint = arguments?.let { bundle ->
            // The typed getParcelable overload exists only from API 33 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(SURVEY_POINT, SurveyQuestionSurveyPoint::class.java)
            } else {
                // On older APIs a stored value of another type becomes null through as? instead of
                // throwing.
                bundle.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyQuestionSurveyPoint
            }
        }

        // A missing arguments bundle or survey point reaches the view as null.
        numericalView.bindData(isLandscape, surveyPoint)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, which clears the listener, so a stopped fragment is not registered
        // for taps.
        numericalView.setOnNumericalItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        numericalView.setOnNumericalItemClickListener(null)
    }

    override fun onNumericalItemClick(answer: QuestionPointAnswer) {
        // Copies both the answer's id and its visible text; questionAnswerId is the value the
        // displayer uses to resolve the next point.
        val surveyAnswer = SurveyAnswer().also {
            it.questionAnswerId = answer.id
            it.answer = answer.possibleAnswer
        }
        submitListener.onSubmit(surveyAnswer)
    }
}
