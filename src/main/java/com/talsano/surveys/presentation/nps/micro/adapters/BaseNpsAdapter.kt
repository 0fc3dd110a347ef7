/*
 * Holds what the NPS answer adapters share: the color scheme, the options to show and an optional
 * tap callback. It also picks one of three display styles from the configured answer layout and
 * the screen orientation.
 */
package com.talsano.surveys.presentation.nps.micro.adapters

import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

abstract class BaseNpsAdapter<T : RecyclerView.ViewHolder>(
    protected val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<T>() {
    /**
     * Subclasses may override this list. getItemCount reads it through the overridable getter, so
     * the count always matches the list a subclass binds from.
     */
    protected open val items = TalsanoNpsAnswerOption.values().toList()
    var onNpsItemClick: ((TalsanoNpsAnswerOption) -> Unit)? = null

    override fun getItemCount() = items.size

    enum class AnswerStyle {
        Horizontal,
        Vertical,
        PortraitHorizontal;

        companion object {
            /**
             * In landscape, both layouts give Horizontal. In portrait, Default gives Vertical and
             * Horizontal gives PortraitHorizontal.
             */
            fun fromLayoutAndOrientation(layout: AnswerLayout, isLandscape: Boolean) = when (layout) {
                AnswerLayout.Default -> if (isLandscape) Horizontal else Vertical
                AnswerLayout.Horizontal -> if (isLandscape) Horizontal else PortraitHorizontal
            }
        }
    }
}
