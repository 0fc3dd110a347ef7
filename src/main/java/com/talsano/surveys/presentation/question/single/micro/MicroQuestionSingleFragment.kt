/*
 * Hosts a single-choice micro question. It reads a parcelled survey point from its arguments,
 * passes the options (shuffled when needed) to the adapter, and turns the adapter's selection into
 * one SurveyAnswer. bindData reads colorScheme and recyclerView, so applyColorScheme and findViews
 * must run before it. Between onStart and onStop, the adapter's callback either submits at once
 * or, after a comment option has been chosen, marks the content valid so the user can confirm.
 */
package com.talsano.surveys.presentation.question.single.micro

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
import com.talsano.surveys.presentation.question.single.QuestionSingleFragment

class MicroQuestionSingleFragment : QuestionSingleFragment<MicroColorScheme>() {

    companion object {
        private const val SURVEY_POINT = "SURVEY_POINT"
    }

    private var surveyPoint: SurveyQuestionSurveyPoint? = null
    private lateinit var colorScheme: MicroColorScheme
    private lateinit var recyclerView: RecyclerView
    private var adapter: MicroQuestionSingleAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_micro_question_single,
            container,
            false
        )
    }

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.question_adapter)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
    }

    @Suppress("DEPRECATION")
    override fun bindData(savedInstanceState: Bundle?) {
        // From API 33, the typed getParcelable is used; older levels use the deprecated untyped
        // call with a safe cast, so a value of another type becomes null.
        surveyPoint = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(SURVEY_POINT, SurveyQuestionSurveyPoint::class.java)
            } else {
                it.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyQuestionSurveyPoint
            }
        }

        // Without a survey point no adapter is created, so validateAnswer returns false and
        // getAnswer returns a SurveyAnswer whose fields are null.
        surveyPoint?.let {
            // The content is reported invalid until an option is chosen.
            contentListener?.notifyContentInitialValidationStateUpdate(false)
            val items = QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint)
            adapter = MicroQuestionSingleAdapter(items, colorScheme)
            recyclerView.adapter = adapter
            // With no item animator, the notifyItemChanged redraws are not also animated by
            // RecyclerView, which leaves the delayed transition started on click to animate them.
            recyclerView.itemAnimator = null
        }
    }

    /**
     * A selection is required before the base class check is consulted.
     */
    override fun validateAnswer(): Boolean {
        if (adapter?.getSelectedItem() == null) {
            return false
        }
        return super.validateAnswer()
    }

    override fun getAnswer(): List<SurveyAnswer> {
        val surveyAnswer = SurveyAnswer().apply {
            questionAnswerId = adapter?.getSelectedItem()?.id
            // The comment text is read from the selected answer object itself.
            content = adapter?.getSelectedItem()?.comment
            answer = adapter?.getSelectedItem()?.possibleAnswer
        }
        return listOf(surveyAnswer)
    }

    override fun onStart() {
        super.onStart()
        // True marks the content valid and waits for the user to submit; false submits right away
        // with null.
        adapter?.onAnswerSelected = { wasAnswerWithCommentSelectedAsFirst: Boolean ->
            if (wasAnswerWithCommentSelectedAsFirst) {
                contentListener?.notifyContentInitialValidationStateUpdate(true)
            } else {
                submitListener.onSubmit(null)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cleared so that clicks while the fragment is stopped neither submit nor reach
        // contentListener.
        adapter?.onAnswerSelected = null
    }

    /**
     * newInstance stores the point under SURVEY_POINT, the key that bindData reads back.
     */
    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint): MicroQuestionSingleFragment {
            return MicroQuestionSingleFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SURVEY_POINT, surveyPoint)
                }
            }
        }
    }
}
