/*
 * A fragment that shows a shape-rating question in micro style. It reads the survey point from its
 * arguments and hands it to MicroShapeView, along with the orientation, screen width and page
 * padding. When an item is tapped, it turns that item into a SurveyAnswer for submitListener. The
 * view listener is attached in onStart and cleared in onStop, so taps submit only while the
 * fragment is started. Create instances through Factory.newInstance so the survey point argument
 * is present.
 */
package com.talsano.surveys.presentation.question.shape.micro

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.shape.ShapeContentFragment
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeAdapter
import com.talsano.surveys.utils.ScreenUtils

class MicroShapeContentFragment : ShapeContentFragment<MicroColorScheme>(), MicroShapeAdapter.Listener {

    /**
     * Assigned in findViews, so applyColorScheme and bindData must run after it.
     */
    private lateinit var shapeView: MicroShapeView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_micro_shape, container, false)
    }

    override fun findViews(root: View) {
        shapeView = root.findViewById(R.id.fragment_micro_shape_view)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        shapeView.applyColorScheme(colorScheme)
    }

    override fun bindData(savedInstanceState: Bundle?) {
        val surveyPoint: SurveyQuestionSurveyPoint? = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(
                    SURVEY_POINT,
                    SurveyQuestionSurveyPoint::class.java
                )
            } else {
                args.getParcelable(SURVEY_POINT) as? SurveyQuestionSurveyPoint
            }
        }

        val isLandscape = ScreenUtils.isLandscape(resources)
        val windowManager = requireActivity().windowManager
        val screenWidth = ScreenUtils.getScreenWidth(windowManager)
        // getDimension returns pixels as a float, and toInt truncates the fraction.
        val padding = requireActivity().resources.getDimension(R.dimen.talsano_micro_page_padding).toInt()
        shapeView.bindData(isLandscape, surveyPoint, screenWidth, padding)
    }

    override fun onStart() {
        super.onStart()
        shapeView.setOnShapeItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        shapeView.setOnShapeItemClickListener(null)
    }

    override fun onShapeItemClick(answer: QuestionPointAnswer) {
        // questionAnswerId carries the tapped item's id; QuestionShapeDisplayer uses it to look up
        // the next survey point.
        val shapeAnswer = SurveyAnswer()
        shapeAnswer.questionAnswerId = answer.id
        shapeAnswer.answer = answer.possibleAnswer
        submitListener.onSubmit(shapeAnswer)
    }

    /**
     * Builds the fragment with the survey point stored under SURVEY_POINT, where bindData reads it
     * back.
     */
    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): MicroShapeContentFragment {
            val fragment = MicroShapeContentFragment()
            val args = Bundle()
            args.putParcelable(SURVEY_POINT, surveyPoint)
            fragment.arguments = args
            return fragment
        }
    }

    companion object {
        /**
         * The single key shared by newInstance and bindData; both must use the same value.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
    }
}
