/*
 * Displays one survey point as a card, either a popup with a top gap or a full-screen view, and
 * fills it from the point displayer and display engine. The base class reads the engine,
 * configuration and color scheme, then calls the four-argument onViewCreated here. That method
 * looks up the views, wires clicks, and sizes and constrains the card. It then tints the card and
 * status bar, attaches the content and submit child fragments, and fills the title, introduction,
 * header and footer. Every view field is lateinit and set by findViews, so that call must come
 * first.
 */
package com.talsano.surveys.presentation.base

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.views.MicroSurveyHeader
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.utils.extensions.setHtmlTextColor
import com.talsano.surveys.utils.extensions.setHtmlTextOrHide

class MicroSurveyPointFragment : SurveyPointFragment<MicroColorScheme>() {

    /**
     * Each view field is assigned only in findViews; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewContainer: CardView
    private lateinit var surveyContainer: ConstraintLayout
    private lateinit var surveyHeaderView: MicroSurveyHeader
    private lateinit var surveyIntroductionTextView: TextView
    private lateinit var surveyTitleTextView: TextView
    private lateinit var poweredByContainer: ConstraintLayout
    private lateinit var poweredByText: TextView
    private lateinit var poweredByLogo: ImageView

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_micro_survey_point, container, false)

    /**
     * Called from the base class's onViewCreated with the engine and configuration taken from
     * pointDisplayer and the scheme cast to MicroColorScheme.
     */
    override fun onViewCreated(
        view: View,
        displayEngine: DisplayEngine,
        displayConfiguration: DisplayConfiguration,
        colorScheme: MicroColorScheme
    ) {
        // Must run before every later step, since they all read the lateinit view fields.
        findViews(view)
        setOnClickListeners(displayEngine)

        // A survey that is not full screen is treated as a popup, and this one flag drives the
        // sizing, constraint and status bar choices below.
        val isPopup = !displayEngine.isSurveyFullScreen
        adjustWindowSize(isPopup)
        adjustConstraints(displayConfiguration.packContentAndSubmitTogether, isPopup)
        adjustViewBackground(view, colorScheme.answer)
        // In a popup the status bar is transparent; full screen paints it with the answer color,
        // the same color used for the dimmed root background.
        val statusColor = if (isPopup) Color.TRANSPARENT else colorScheme.answer
        drawStatusBarColor(statusColor)
        applyColorScheme(colorScheme)

        // The content and submit parts are child fragments placed into these two containers of
        // this layout, so the view must already be inflated.
        pointDisplayer.attachContentFragment(this, R.id.fragment_micro_survey_point_content_container)
        pointDisplayer.attachSubmitFragment(this, R.id.fragment_micro_survey_point_submit_container)

        val surveyTitle = pointDisplayer.surveyPoint.title
        // Recall tags in the title are replaced through the engine before the text reaches the
        // HTML setter; the introduction below is handled the same way.
        val surveyTitleAfterRecalling = displayEngine.textRecallingManager.replaceTags(surveyTitle)
        surveyTitleTextView.setHtmlTextOrHide(surveyTitleAfterRecalling)

        val surveyIntroduction = pointDisplayer.surveyPoint.introduction
        val surveyIntroductionAfterRecalling =
            displayEngine.textRecallingManager.replaceTags(surveyIntroduction)
        surveyIntroductionTextView.setHtmlTextOrHide(surveyIntroductionAfterRecalling)

        setupHeader(displayEngine, pointDisplayer.surveyPoint)
        setupFooter(displayEngine, colorScheme.background)
    }

    private fun findViews(rootView: View) {
        viewContainer = rootView.findViewById(R.id.fragment_micro_survey_point_view_container)
        surveyContainer = rootView.findViewById(R.id.fragment_micro_survey_point_survey_container)
        surveyHeaderView = rootView.findViewById(R.id.fragment_micro_survey_point_card_header)
        surveyTitleTextView = rootView.findViewById(R.id.fragment_micro_survey_point_title)
        surveyIntroductionTextView =
            rootView.findViewById(R.id.fragment_micro_survey_point_introduction)

        poweredByContainer = rootView.findViewById(R.id.fragment_micro_survey_point_powered_by_talsano_root)
        poweredByText = rootView.findViewById(R.id.layout_micro_powered_by_talsano_label)
        poweredByLogo = rootView.findViewById(R.id.layout_micro_powered_by_talsano_image)
    }

    /**
     * SRC_IN keeps the alpha of the container's background drawable and replaces its color, so the
     * card keeps its shape and takes the scheme's background color.
     */
    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        val surveyBgColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorScheme.background,
            BlendModeCompat.SRC_IN
        )
        surveyContainer.background.colorFilter = surveyBgColorFilter
        surveyHeaderView.applyColorScheme(colorScheme)
        surveyTitleTextView.setHtmlTextColor(colorScheme.question)
        surveyIntroductionTextView.setHtmlTextColor(colorScheme.question)
    }

    private fun setOnClickListeners(displayEngine: DisplayEngine) {
        surveyHeaderView.setOnCloseButtonListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                displayEngine.surveyClosed()
            }
        })
        poweredByContainer.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                // activity is the fragment's nullable host and is passed as is.
                pointDisplayer.onFooterClick(activity)
            }
        })
    }

    private fun adjustWindowSize(isPopup: Boolean) {
        // The cast throws ClassCastException if the card's parent does not give it margin-type
        // layout params.
        val params = viewContainer.layoutParams as ViewGroup.MarginLayoutParams
        val cardContainerHeight = if (isPopup) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        // Popup: wrap content with a top margin from the dimension resource, truncated to whole
        // pixels. Full screen: match parent with zero margin.
        val cardContainerTopSpace = if (isPopup) resources.getDimension(R.dimen.talsano_micro_survey_dialog_top_space) else 0f
        params.height = cardContainerHeight
        params.setMargins(0, cardContainerTopSpace.toInt(), 0, 0)
    }

    private fun adjustConstraints(
        packTogether: Boolean,
        isPopup: Boolean
    ) {
        // The chain is built only when packing is requested and the survey is full screen; in
        // every other case the constraints from the layout stay unchanged.
        if (!packTogether) {
            return
        }
        if (isPopup) {
            return
        }

        // clone copies the container's current constraints, and applyTo writes the edited set
        // back. The packed chain places the scroll and submit containers together between the
        // header's bottom and the footer's top.
        val constraintSet = ConstraintSet()
        constraintSet.clone(surveyContainer)
        constraintSet.createVerticalChain(
            R.id.fragment_micro_survey_point_card_header,
            ConstraintSet.BOTTOM,
            R.id.fragment_micro_survey_point_powered_by_talsano_root,
            ConstraintSet.TOP,
            intArrayOf(
                R.id.fragment_micro_survey_point_scroll_container,
                R.id.fragment_micro_survey_point_submit_container
            ),
            null,
            ConstraintSet.CHAIN_PACKED
        )
        constraintSet.applyTo(surveyContainer)
    }

    private fun adjustViewBackground(
        view: View,
        @ColorInt backgroundColor: Int
    ) {
        // The root view is filled with the answer color at the opacity of SurveyBackgroundDim.
        val dimColor = ColorHelper.getArgbValue(
            backgroundColor,
            MicroColorControlOpacity.SurveyBackgroundDim.opacityValue
        )
        view.setBackgroundColor(dimColor)
    }

    private fun setupHeader(
        displayEngine: DisplayEngine,
        surveyPoint: SurveyPoint
    ) {
        // If there is no current survey, the header gets null theme settings and the progress bar
        // is hidden, because showProgressBar falls back to false.
        val currentSurvey = displayEngine.currentSurvey

        surveyHeaderView.setupHeader(currentSurvey?.theme?.settings, displayEngine.imageLoader)
        val currentProgress = displayEngine.getSurveyProgressInPercents(surveyPoint)
        val showProgressBar = currentSurvey?.settings?.showProgressBar ?: false
        surveyHeaderView.setProgressValue(currentProgress, showProgressBar)
    }

    private fun setupFooter(displayEngine: DisplayEngine, @ColorInt bgColor: Int) {
        poweredByContainer.visibility =
            if (displayEngine.shouldHideFooter()) View.GONE else View.VISIBLE
        // One contrast color, taken from the scheme background, is used for both the label text
        // and the logo, and the logo is tinted with SRC_IN so only its opaque pixels change.
        val colorToApply = ColorHelper.getContrastColor(bgColor)

        poweredByText.setTextColor(colorToApply)
        poweredByLogo.setColorFilter(colorToApply, PorterDuff.Mode.SRC_IN)
    }
}
