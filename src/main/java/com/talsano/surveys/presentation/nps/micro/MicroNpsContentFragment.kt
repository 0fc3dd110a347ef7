/*
 * Shows the micro-theme NPS scale as a RecyclerView of score options and turns a tapped score into
 * a submitted answer. Factory.newInstance puts the survey point in the arguments bundle. bindData
 * reads it back, picks one of three answer styles from its layout setting and the screen
 * orientation, and builds the matching adapter, layout manager, labels and label visibility.
 * applyColorScheme stores the scheme that the adapters are built from, and onStart and onStop
 * attach and detach the tap handler on the adapter.
 */
package com.talsano.surveys.presentation.nps.micro

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.nps.NpsContentFragment
import com.talsano.surveys.presentation.nps.micro.adapters.BaseNpsAdapter
import com.talsano.surveys.presentation.nps.micro.adapters.NpsHorizontalAdapter
import com.talsano.surveys.presentation.nps.micro.adapters.NpsPortraitHorizontalAdapter
import com.talsano.surveys.presentation.nps.micro.adapters.NpsVerticalAdapter
import com.talsano.surveys.utils.ScreenUtils
import kotlin.math.min

class MicroNpsContentFragment : NpsContentFragment<MicroColorScheme>() {

    private lateinit var recyclerView: RecyclerView

    private lateinit var leftDescriptionTextView: TextView

    private lateinit var rightDescriptionTextView: TextView

    private lateinit var descriptionsTopBarrier: View;

    /**
     * Set by applyColorScheme and read when bindData builds any adapter, so it must be set before
     * bindData runs. Reading it earlier throws, because it is lateinit.
     */
    private lateinit var colorScheme: MicroColorScheme

    /**
     * Stays null until bindData creates it. While it is null, the safe calls in onStart and onStop
     * do nothing.
     */
    private var adapter: BaseNpsAdapter<*>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_micro_nps, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The handler is attached in onStart and cleared in onStop, so taps reach submitListener
        // only while the fragment is started.
        adapter?.onNpsItemClick = { nps -> onNpsItemClick(nps) }
    }

    override fun onStop() {
        super.onStop()
        adapter?.onNpsItemClick = null
    }

    override fun findViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_micro_nps_recycler)
        leftDescriptionTextView = view.findViewById(R.id.fragment_micro_nps_label_left)
        rightDescriptionTextView = view.findViewById(R.id.fragment_micro_nps_label_right)
        descriptionsTopBarrier = view.findViewById(R.id.fragment_micro_nps_labels_barrier)
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme;
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)
    }

    @Suppress("DEPRECATION")
    override fun bindData(savedInstanceState: Bundle?) {
        val args = arguments
        // If the arguments are missing or hold a parcelable of another type, surveyPoint is null.
        // The layout then falls back to AnswerLayout.Default and both labels come from a null
        // setting.
        val surveyPoint: SurveyNpsSurveyPoint? = if (args != null) {
            // API 33 and later use the typed getParcelable. Older versions use the deprecated
            // untyped call with a safe cast, which is why the deprecation warning is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(SURVEY_POINT, SurveyNpsSurveyPoint::class.java)
            } else {
                args.getParcelable<Parcelable>(SURVEY_POINT) as? SurveyNpsSurveyPoint
            }
        } else {
            null
        }
        val isLandscape = ScreenUtils.isLandscape(resources)
        val layout = surveyPoint?.settings?.answersLayout ?: AnswerLayout.Default
        // The style comes from both the layout setting and the landscape flag. It then decides the
        // adapter, layout manager, label text and label visibility below.
        val style = BaseNpsAdapter.AnswerStyle.fromLayoutAndOrientation(layout, isLandscape)

        when (style) {
            BaseNpsAdapter.AnswerStyle.Horizontal -> {
                adapter = NpsHorizontalAdapter(colorScheme)
                recyclerView.layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            }
            BaseNpsAdapter.AnswerStyle.Vertical -> {
                adapter = NpsVerticalAdapter(colorScheme, surveyPoint?.settings)
                // reverseLayout is true, so the first adapter item is placed at the bottom of the
                // list.
                recyclerView.layoutManager = LinearLayoutManager(
                    requireContext(),
                    RecyclerView.VERTICAL,
                    true
                )
            }
            BaseNpsAdapter.AnswerStyle.PortraitHorizontal -> {
                // sizes holds the item size, inner spacing and side spacing in px. The adapter
                // gets only the item size, and the decoration gets all three.
                val sizes = computePortraitHorizontalSizes()
                adapter = NpsPortraitHorizontalAdapter(colorScheme, sizes.first)
                // The items fill two rows that scroll horizontally. The decoration shifts the
                // second row by half an item plus half a gap, so its items sit between those of
                // the first row.
                recyclerView.layoutManager = StaggeredGridLayoutManager(
                    PORTRAIT_HORIZONTAL_ROW_COUNT,
                    StaggeredGridLayoutManager.HORIZONTAL
                )
                recyclerView.addItemDecoration(
                    PortraitHorizontalNpsItemDecoration(
                        sizes.first,
                        sizes.second,
                        sizes.third
                    )
                )
            }
        }
        recyclerView.adapter = adapter

        val textOnLeft = surveyPoint?.settings?.textOnTheLeft
        leftDescriptionTextView.text = resolveDescriptionText(textOnLeft, true, style)

        val textOnRight = surveyPoint?.settings?.textOnTheRight
        rightDescriptionTextView.text = resolveDescriptionText(textOnRight, false, style)

        // Vertical hides both labels and the barrier above them, which is also why
        // resolveDescriptionText returns null for that style.
        val descriptionVisibility = when (style) {
            BaseNpsAdapter.AnswerStyle.Vertical -> View.GONE
            else -> View.VISIBLE
        }
        descriptionsTopBarrier.visibility = descriptionVisibility
        leftDescriptionTextView.visibility = descriptionVisibility
        rightDescriptionTextView.visibility = descriptionVisibility
    }

    // Returns item size, inner spacing and side spacing (in px) for the two-row portrait layout.
    private fun computePortraitHorizontalSizes(): Triple<Int, Int, Int> {
        val windowManager = requireActivity().windowManager
        val windowWidthInPx = ScreenUtils.getScreenWidth(windowManager)
        val horizontalPaddingsPx =
            resources.getDimension(R.dimen.talsano_micro_page_padding).toInt() * 2
        val itemSpacingPx =
            resources.getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_item_spacing)
        // Five gaps separate the six items of the top row.
        val totalSpacingPx =
            itemSpacingPx * PORTRAIT_HORIZONTAL_TOP_ROW_SPACINGS_COUNT
        val maxItemSizePx =
            resources.getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_max_item_size)
        val maxTotalWidthPx = (maxItemSizePx * PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT).toDouble()
        // The item area is the width left after page padding and gaps, capped at six maximum-size
        // items. Example: width 1080, padding dimen 16 (32 in all), spacing 8 (40 in all), max
        // item 100 gives min(1008, 600) = 600, so each item is 100.
        val totalActualWidthPx = min(
            (windowWidthInPx - horizontalPaddingsPx - totalSpacingPx).toDouble(),
            maxTotalWidthPx
        )
        val singleItemWidth = totalActualWidthPx / PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT
        // Whatever the cap leaves unused is split evenly between both sides. In the example, 1080
        // - 32 - 600 - 40 = 408, so each side gets 204 and the result is (100, 8, 204). When the
        // cap is not reached, the side spacing is 0.
        val totalSidePaddings =
            windowWidthInPx - horizontalPaddingsPx - totalActualWidthPx - totalSpacingPx
        val sidePadding = totalSidePaddings / 2
        // toInt truncates each value toward zero, so a fraction of a pixel per item can be left
        // unused.
        return Triple(
            singleItemWidth.toInt(),
            itemSpacingPx.toInt(),
            sidePadding.toInt()
        )
    }

    /**
     * Builds the answer from the tapped option. content and answer both hold the value as text,
     * and answerId holds it as a number. NpsDisplayer reads that answerId to pick the next
     * question through the range logic.
     */
    fun onNpsItemClick(nps: TalsanoNpsAnswerOption) {
        val answer = SurveyAnswer()
        answer.content = nps.value.toString()
        answer.answer = answer.content
        answer.answerId = nps.value.toLong()
        submitListener.onSubmit(answer)
    }

    /**
     * Horizontal shows the raw label, or an empty string if it is null. Vertical returns null
     * because its labels are hidden. PortraitHorizontal wraps a non-blank label in a left or right
     * format string and otherwise shows an empty string. It also yields null when the fragment has
     * no context.
     */
    private fun resolveDescriptionText(label: String?, isLeft: Boolean, style: BaseNpsAdapter.AnswerStyle): String? {
        return when (style) {
            BaseNpsAdapter.AnswerStyle.Horizontal -> label ?: ""
            BaseNpsAdapter.AnswerStyle.Vertical -> null
            BaseNpsAdapter.AnswerStyle.PortraitHorizontal -> when {
                !label.isNullOrBlank() && isLeft -> context?.getString(R.string.talsano_micro_nps_portrait_horizontal_left_description, label)
                !label.isNullOrBlank() && !isLeft -> context?.getString(R.string.talsano_micro_nps_portrait_horizontal_right_description, label)
                else -> ""
            }
        }
    }

    companion object {
        /**
         * Bundle key that Factory.newInstance writes the survey point under and bindData reads it
         * back from.
         */
        private const val SURVEY_POINT: String = "SURVEY_POINT"

        private const val PORTRAIT_HORIZONTAL_ROW_COUNT: Int = 2

        private const val PORTRAIT_HORIZONTAL_TOP_ROW_ITEM_COUNT: Int = 6

        /**
         * One fewer than the top row's item count, because gaps fall only between items.
         */
        private const val PORTRAIT_HORIZONTAL_TOP_ROW_SPACINGS_COUNT: Int = 5
    }

    /**
     * Creating the fragment through this object is what gives bindData a survey point. A fragment
     * built with the plain constructor has no arguments, so it falls back to the default layout
     * and empty labels.
     */
    object Factory {
        @JvmStatic
        fun newInstance(surveyPoint: SurveyNpsSurveyPoint): MicroNpsContentFragment {
            val fragment = MicroNpsContentFragment()
            val args = Bundle()
            args.putParcelable(SURVEY_POINT, surveyPoint)
            fragment.arguments = args
            return fragment
        }
    }
}
