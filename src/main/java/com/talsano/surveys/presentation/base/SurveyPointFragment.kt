package com.talsano.surveys.presentation.base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme

/**
 * Requires point displayer
 */
abstract class SurveyPointFragment<T : ColorScheme> : Fragment() {

    // Initialization will be performed before view creation
    protected lateinit var pointDisplayer: SurveyPointDisplayer<out SurveyPoint>

    /**
     * Subclasses receive the dependencies already resolved from the attached displayer.
     */
    abstract fun onViewCreated(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: T,
    )

    abstract fun applyColorScheme(colorScheme: T)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachDisplayer must have been called before this point, otherwise pointDisplayer throws
        // UninitializedPropertyAccessException.
        val displayEngine = pointDisplayer.displayEngine
        // The cast is unchecked because of erasure. A scheme of the wrong type only fails later,
        // when a T member is used.
        @Suppress("UNCHECKED_CAST")
        val colorScheme = displayEngine.colorScheme as T
        // Throws NullPointerException if the displayer has no configuration.
        val displayConfiguration = pointDisplayer.displayConfiguration!!
        onViewCreated(view, displayEngine, displayConfiguration, colorScheme)
    }

    /**
     * Attach point displayer to this fragment.
     *
     * This must be called before view creation.
     * @param displayer point displayer type parametrized with subtype of point to be handled by this displayer.
     */
    fun attachDisplayer(displayer: SurveyPointDisplayer<out SurveyPoint>) {
        pointDisplayer = displayer
    }

    protected fun drawStatusBarColor(@ColorInt statusColor: Int) {
        val window = requireActivity().window
        // statusBarColor only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusColor
    }

    protected fun setTextOrHide(textView: TextView, text: String?) {
        // Null or empty text hides the view, but the text is still assigned.
        val visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        textView.visibility = visibility
        textView.text = text
    }
}
