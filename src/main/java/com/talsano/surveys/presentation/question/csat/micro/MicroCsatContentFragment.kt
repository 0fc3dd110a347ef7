/*
 * Shows a micro-styled CSAT question as a tappable list and submits the tapped answer at once. The
 * survey point travels in the fragment arguments: Factory.newInstance writes it and bindData reads
 * it back. findViews and applyColorScheme must run before bindData, since bindData uses the
 * recycler view and the lateinit color scheme. The adapter's listener is attached in onStart and
 * detached in onStop, so taps are handled only while the fragment is started.
 */
package com.talsano.surveys.presentation.question.csat.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.csat.CsatContentFragment

internal class MicroCsatContentFragment : CsatContentFragment<MicroColorScheme>(),
    MicroCsatAdapter.Listener {
    private lateinit var csatRecyclerView: RecyclerView
    private lateinit var microColorScheme: MicroColorScheme

    /**
     * Nullable because it exists only after bindData; the lifecycle callbacks below use safe calls
     * in case they run first.
     */
    private var csatAdapter: MicroCsatAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater
            .inflate(R.layout.fragment_micro_csat_content, container, false)
    }

    override fun findViews(view: View) {
        csatRecyclerView = view.findViewById(R.id.fragment_micro_csat_recycler)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        microColorScheme = colorScheme
    }

    override fun bindData(savedInstanceState: Bundle?) {
        // Typed getParcelable is only available from API 33 on
        val surveyPoint = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(SURVEY_POINT, SurveyQuestionSurveyPoint::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyQuestionSurveyPoint
            }
        }
        // Answers are shown in reverse order, so [A, B, C] is listed as C, B, A. A missing
        // argument or answer list yields an empty list.
        val answers = surveyPoint
            ?.answers
            ?.reversed() ?: emptyList()
        csatAdapter = MicroCsatAdapter(answers, microColorScheme)
        csatRecyclerView.adapter = csatAdapter
    }

    override fun onStart() {
        super.onStart()

        // Start listening for item click events
        csatAdapter?.listener = this
    }

    override fun onStop() {
        super.onStop()

        // No need to listen for click events
        // when fragment is in background
        csatAdapter?.listener = null
    }

    /**
     * Each tap submits immediately, filling the answer with the tapped option's id and text.
     */
    override fun onCsatItemClick(answer: QuestionPointAnswer) {
        SurveyAnswer()
            .apply {
                questionAnswerId = answer.id
                this.answer = answer.possibleAnswer
                submitListener.onSubmit(this)
            }
    }

    companion object {
        /**
         * Key shared by newInstance when writing the survey point and by bindData when reading it
         * back.
         */
        private const val SURVEY_POINT = "SURVEY_POINT"
    }

    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyQuestionSurveyPoint) = MicroCsatContentFragment().apply {
            arguments = Bundle().apply { putParcelable(SURVEY_POINT, surveyPoint) }
        }
    }
}
