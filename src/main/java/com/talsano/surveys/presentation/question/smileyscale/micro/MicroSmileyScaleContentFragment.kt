/*
 * Shows a smiley-scale question as five tappable smiley images between two description texts, and
 * hands the tapped answer to the submit listener. Factory.newInstance stores the survey point in
 * the arguments under SURVEY_POINT, and bindData reads it back from there. bindData builds a
 * label-keyed answer map, fills the side texts, hides both extreme smileys when the map size marks
 * a three-option scale, and wires the click handlers. findViews must assign the lateinit views
 * before applyColorScheme or bindData touch them.
 */
package com.talsano.surveys.presentation.question.smileyscale.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleContentFragment
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleUtils

internal class MicroSmileyScaleContentFragment : SmileyScaleContentFragment<MicroColorScheme>() {

    /**
     * Reading any of these lateinit views before findViews assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var extremelyUnhappyImageView: ImageView
    private lateinit var unhappyImageView: ImageView
    private lateinit var neutralImageView: ImageView
    private lateinit var happyImageView: ImageView
    private lateinit var extremelyHappyImageView: ImageView
    private lateinit var leftDescriptionTextView: TextView
    private lateinit var rightDescriptionTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_micro_smiley_scale,
            container,
            false
        )
    }

    override fun findViews(view: View) {
        extremelyUnhappyImageView =
            view.findViewById(R.id.fragment_micro_smiley_scale_extremely_unhappy)
        unhappyImageView = view.findViewById(R.id.fragment_micro_smiley_scale_unhappy)
        neutralImageView = view.findViewById(R.id.fragment_micro_smiley_scale_neutral)
        happyImageView = view.findViewById(R.id.fragment_micro_smiley_scale_happy)
        extremelyHappyImageView =
            view.findViewById(R.id.fragment_micro_smiley_scale_extremely_happy)
        leftDescriptionTextView = view.findViewById(R.id.fragment_micro_smiley_scale_left_text)
        rightDescriptionTextView = view.findViewById(R.id.fragment_micro_smiley_scale_right_text)
    }

    /**
     * Only the two description texts take the answer color; the smiley images are left untinted.
     */
    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)
    }

    @Suppress("DEPRECATION")
    override fun bindData(savedInstanceState: Bundle?) {
        // If there are no arguments, or the stored value is missing or not a
        // SurveyQuestionSurveyPoint, the method returns early and leaves the views unbound,
        // without texts or click handlers.
        arguments?.let { bundle ->
            // The typed getParcelable overload is only available from API 33
            val surveyPoint = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(SURVEY_POINT, SurveyQuestionSurveyPoint::class.java)
            } else {
                // The safe cast yields null for a parcelable of another type, which then ends up
                // at the early return.
                bundle.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyQuestionSurveyPoint
            }) ?: return

            val answers = surveyPoint.answers
            val answersMap = SmileyScaleUtils.convertAnswersToMap(answers)

            setDescriptionTexts(surveyPoint)
            // The answer count decides the layout, so a point with three answers shows only the
            // middle three smileys.
            val areExtremeOptionsHidden =
                SmileyScaleUtils.isThreeOptionsSmileyScale(answersMap.size)
            setExtremeOptionsVisibility(areExtremeOptionsHidden)
            setListeners(answersMap)
        }
    }

    private fun setDescriptionTexts(surveyPoint: SurveyQuestionSurveyPoint) {
        // If settings is null or another settings type, the cast gives null and both texts become
        // empty strings.
        val surveyPointSmileyScaleSettings = surveyPoint.settings as? SurveyPointSmileyScaleSettings

        leftDescriptionTextView.text = surveyPointSmileyScaleSettings?.leftText ?: ""
        rightDescriptionTextView.text = surveyPointSmileyScaleSettings?.rightText ?: ""
    }

    private fun setExtremeOptionsVisibility(areExtremeOptionsHidden: Boolean) {
        // GONE removes the two extreme smileys from layout entirely rather than leaving blank
        // space where they were.
        val visibilityState = if (areExtremeOptionsHidden) View.GONE else View.VISIBLE
        extremelyUnhappyImageView.visibility = visibilityState
        extremelyHappyImageView.visibility = visibilityState
    }

    private fun setListeners(answersMap: Map<String, QuestionPointAnswer>) {
        // These labels are used as lookup keys into answersMap, so they must match its keys
        // exactly, including case; the list runs from the most unhappy smiley to the most happy
        // one.
        val smileyImageLabelPairs = listOf(
            Pair(extremelyUnhappyImageView, "Extremely unsatisfied"),
            Pair(unhappyImageView, "Unsatisfied"),
            Pair(neutralImageView, "Neutral"),
            Pair(happyImageView, "Happy"),
            Pair(extremelyHappyImageView, "Extremely happy")
        )

        smileyImageLabelPairs.forEach { (imageView, smileyScaleType) ->
            imageView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    // A click on a smiley whose label has no entry in answersMap does nothing.
                    val answer = answersMap[smileyScaleType] ?: return
                    // submitListener comes from the base class, so it is read when the click
                    // happens, not when the listener is attached.
                    SmileyScaleUtils.onSmileyClicked(answer, submitListener)
                }
            })
        }
    }

    /**
     * The only shown way to build this fragment with its arguments set; a fragment created without
     * them binds nothing.
     */
    object Factory {
        @JvmStatic
        fun newInstance(smileyScalePoint: SurveyQuestionSurveyPoint): MicroSmileyScaleContentFragment {
            val smileyScaleContentFragment = MicroSmileyScaleContentFragment()
            smileyScaleContentFragment.arguments = Bundle().apply {
                putParcelable(SURVEY_POINT, smileyScalePoint)
            }
            return smileyScaleContentFragment
        }
    }

    companion object {
        /**
         * bindData reads the survey point back with the same key that newInstance writes.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
    }
}
