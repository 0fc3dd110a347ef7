/*
 * Shows a row or column of rating shapes for one survey point, with optional left and right
 * captions. applyColorScheme must run before bindData, because bindData reads the lateinit
 * colorScheme and would otherwise throw UninitializedPropertyAccessException. bindData picks the
 * orientation from the answer count and the screen orientation, then builds and attaches a fresh
 * adapter of the matching kind. Only after that can setOnShapeItemClickListener reach the adapter,
 * and the chosen shape name becomes one drawable that the adapter reuses for every item.
 */
package com.talsano.surveys.presentation.question.shape.micro

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.shape.micro.adapters.HorizontalRatingItemDecoration
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeAdapter
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeHorizontalAdapter
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeVerticalAdapter
import com.talsano.surveys.utils.RecyclerViewMetricsCalculator

/**
 * Answer counts above this switch portrait layouts to a vertical list; exactly five answers still
 * render horizontally.
 */
internal const val HORIZONTAL_ITEM_COUNT_THRESHOLD = 5

class MicroShapeView @JvmOverloads constructor(
    context: Context,
    attrsSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrsSet, defStyleAttrs) {

    private lateinit var colorScheme: MicroColorScheme
    private val recyclerView: RecyclerView
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    /**
     * Each bindData call replaces this, and it is null until the first one, so a listener set
     * before then is dropped.
     */
    private var adapter: MicroShapeAdapter? = null

    init {
        inflate(context, R.layout.view_micro_shape, this).apply {
            recyclerView = findViewById(R.id.view_micro_shape_recycler)
            leftDescriptionTextView = findViewById(R.id.view_micro_shape_label_left)
            rightDescriptionTextView = findViewById(R.id.view_micro_shape_label_right)
        }
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)
    }

    fun bindData(
        isLandscape: Boolean,
        surveyPoint: SurveyQuestionSurveyPoint?,
        screenWidth: Int,
        pagePadding: Int
    ) {
        val answersCount = surveyPoint?.answers?.size ?: 0
        // Example: seven answers in portrait give a vertical list, while the same seven in
        // landscape, or five in portrait, stay horizontal. A null survey point counts as zero
        // answers and is horizontal.
        val isVerticalList = answersCount > HORIZONTAL_ITEM_COUNT_THRESHOLD && !isLandscape
        val recyclerViewOrientation = if (isVerticalList) {
            RecyclerView.VERTICAL
        } else {
            RecyclerView.HORIZONTAL
        }
        // The third argument is reverseLayout, so vertical lists are laid out from the bottom up
        // while horizontal ones keep normal order.
        recyclerView.layoutManager = LinearLayoutManager(context, recyclerViewOrientation, isVerticalList)
        // Settings of any other type become null, which leaves the drawable null and both captions
        // empty.
        val shapeSettings = surveyPoint?.settings as? SurveyPointShapeSettings
        val shapeDrawable = createShapeDrawable(context, shapeSettings?.shape)
        val items = surveyPoint?.answers ?: emptyList()

        if (isVerticalList) {
            adapter = MicroShapeVerticalAdapter(items, colorScheme, shapeDrawable, shapeSettings)
            recyclerView.adapter = adapter
        } else {
            // The calculator receives the screen width, page padding, spacing, shape size and
            // answer count. Its itemWidth sizes each shape, and its side padding and spacing feed
            // the decoration.
            val itemSpacing =
                context.resources.getDimension(R.dimen.talsano_micro_question_shape_horizontal_item_spacing).toInt()
            val shapeSize =
                context.resources.getDimension(R.dimen.talsano_micro_question_shape_horizontal_image_size).toInt()
            val layoutMetrics =
                RecyclerViewMetricsCalculator.computeLayoutMetrics(screenWidth, pagePadding, itemSpacing, shapeSize, answersCount)
            adapter = MicroShapeHorizontalAdapter(items, colorScheme, shapeDrawable, layoutMetrics.itemWidth)
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(
                HorizontalRatingItemDecoration(
                    answersCount, layoutMetrics
                )
            )
        }
        leftDescriptionTextView.visibility = if (isVerticalList) View.GONE else View.VISIBLE
        leftDescriptionTextView.text = shapeSettings?.leftText ?: ""
        rightDescriptionTextView.visibility = if (isVerticalList) View.GONE else View.VISIBLE
        rightDescriptionTextView.text = shapeSettings?.rightText ?: ""
    }

    private fun createShapeDrawable(
        context: Context,
        shape: String?
    ): Drawable? {
        // Only these three names map to a drawable. Anything else, including null, yields null,
        // and the holders then draw no shape background.
        return when (shape) {
            "hearts" -> ContextCompat.getDrawable(
                context,
                R.drawable.ic_micro_heart
            )
            "thumbs" -> ContextCompat.getDrawable(
                context,
                R.drawable.ic_micro_thumb
            )
            "stars" -> ContextCompat.getDrawable(
                context,
                R.drawable.ic_micro_star
            )
            else -> null
        }
    }

    /**
     * Call this after bindData, and again after every later bindData, since it only targets the
     * current adapter.
     */
    fun setOnShapeItemClickListener(listener: MicroShapeAdapter.Listener?) {
        adapter?.listener = listener
    }
}
