/*
 * A compound view that shows a list of numeric answer items between a left and a right label,
 * filled from a survey point's answers. applyColorScheme must run before bindData, because
 * bindData reads the lateinit colorScheme and passes it to the adapter it creates. A click
 * listener can only take effect after bindData, since setOnNumericalItemClickListener does nothing
 * while no adapter exists.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

class MicroNumericalView : FrameLayout {

    /**
     * Reading this before applyColorScheme throws UninitializedPropertyAccessException, so
     * bindData depends on that call order.
     */
    private lateinit var colorScheme: MicroColorScheme
    private val recyclerView: RecyclerView
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    /**
     * Null until bindData runs, and replaced on every bindData call; a listener set on an earlier
     * adapter stays with that old adapter.
     */
    private var adapter: MicroNumericalAdapter? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrsSet: AttributeSet?) : this(context, attrsSet, 0)
    constructor(context: Context, attrsSet: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrsSet,
        defStyleAttrs
    )

    /**
     * Runs after the super constructor; inflate attaches the layout to this view, so the lookups
     * search this view's own children.
     */
    init {
        val root = inflate(context, R.layout.view_micro_numerical, this)
        recyclerView = root.findViewById(R.id.view_micro_numerical_recycler)
        leftDescriptionTextView = root.findViewById(R.id.view_micro_numerical_label_left)
        rightDescriptionTextView = root.findViewById(R.id.view_micro_numerical_label_right)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)
    }

    fun bindData(isLandscape: Boolean, surveyPoint: SurveyQuestionSurveyPoint?) {
        val orientation = if (isLandscape) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        // Portrait gives a reversed vertical list, so items are laid out from the bottom up;
        // landscape gives a non-reversed horizontal list.
        val layoutManager = LinearLayoutManager(context, orientation, !isLandscape)
        recyclerView.layoutManager = layoutManager
        // The safe cast yields null for any other settings type, and both labels are then set to
        // empty text.
        val settings = surveyPoint?.settings as? SurveyPointNumericalSettings
        val possibleAnswers = surveyPoint?.answers ?: emptyList()
        adapter = MicroNumericalAdapter(possibleAnswers, isLandscape, colorScheme, settings)
        recyclerView.adapter = adapter
        leftDescriptionTextView.text = settings?.leftText ?: ""
        rightDescriptionTextView.text = settings?.rightText ?: ""
    }

    /**
     * Has no effect if called before bindData, because adapter is still null.
     */
    internal fun setOnNumericalItemClickListener(listener: MicroNumericalAdapter.Listener?) {
        adapter?.listener = listener
    }
}
