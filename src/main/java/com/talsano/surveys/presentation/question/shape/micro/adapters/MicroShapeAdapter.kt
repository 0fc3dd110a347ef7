/*
 * Base for the shape rating adapters, holding the answers, colours and shared shape drawable, and
 * exposing the click listener that subclasses hand to their rows.
 */
package com.talsano.surveys.presentation.question.shape.micro.adapters

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

abstract class MicroShapeAdapter(
    protected val items: List<QuestionPointAnswer>,
    protected val colorScheme: MicroColorScheme,
    protected val shapeDrawable: Drawable?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: Listener? = null

    override fun getItemCount() = items.size

    /**
     * Receives the answer of the tapped item.
     */
    interface Listener {
        fun onShapeItemClick(answer: QuestionPointAnswer)
    }
}
