/*
 * Multiple-choice question screen for the micro theme. Factory.newInstance puts the survey point
 * into the fragment arguments. bindData reads it back, builds the options list and attaches the
 * adapter. bindData reads colorScheme and recyclerView, so applyColorScheme and findViews must run
 * before it. getAnswer turns the adapter's current selection into SurveyAnswer objects.
 */
package com.talsano.surveys.presentation.question.multiple.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler
import com.talsano.surveys.presentation.question.multiple.QuestionMultipleFragment

class MicroQuestionMultipleFragment : QuestionMultipleFragment<MicroColorScheme>() {

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
    }

    /**
     * Stays null if the arguments are missing or hold no matching value. In that case no adapter
     * is created.
     */
    private var surveyPoint: SurveyQuestionSurveyPoint? = null
    /**
     * Null before bindData or when there is no survey point. getAnswer then falls back to an empty
     * selection.
     */
    private var adapter: MicroQuestionMultipleAdapter? = null

    /**
     * Both lateinit fields must be set before bindData, or accessing them throws.
     */
    private lateinit var colorScheme: MicroColorScheme
    private lateinit var recyclerView: RecyclerView

    /**
     * Storing the point in arguments lets the framework restore it when the fragment is recreated.
     */
    object Factory {
        @JvmStatic
        fun newInstance(point: SurveyQuestionSurveyPoint): MicroQuestionMultipleFragment {
            val fragment = MicroQuestionMultipleFragment()
            val bundle = Bundle()
            bundle.putParcelable(SURVEY_POINT, point)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_micro_question_multiple, container, false)

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.multiple_question_recycler)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    override fun bindData(savedInstanceState: Bundle?) {
        // The typed getParcelable overload is only available from API 33 on
        surveyPoint = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(SURVEY_POINT, SurveyQuestionSurveyPoint::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyQuestionSurveyPoint
            }
        }
        surveyPoint?.let {
            // The adapter shows options in whatever order the shuffler returns.
            val answers = QuestionOptionsShuffler.shuffleListIfNecessary(it)
            adapter = MicroQuestionMultipleAdapter(answers, colorScheme)
            recyclerView.adapter = adapter
            // Without an item animator, notifyItemChanged does not add RecyclerView's own change
            // animation. The adapter's transition is then the only animation.
            recyclerView.itemAnimator = null
        }
    }

    /**
     * Builds one SurveyAnswer per selected option, in click order. It returns an empty list when
     * nothing is selected or no adapter exists.
     */
    override fun getAnswer(): List<SurveyAnswer> {
        val result = arrayListOf<SurveyAnswer>()

        val selectedAnswers = adapter?.getSelectedItems() ?: emptyList()
        selectedAnswers.forEach { item ->
            val surveyAnswer = SurveyAnswer().apply {
                questionAnswerId = item.id
                // The comment entered for the option goes into content.
                content = item.comment
                answer = item.possibleAnswer
            }
            result.add(surveyAnswer)
        }

        return result
    }
}
