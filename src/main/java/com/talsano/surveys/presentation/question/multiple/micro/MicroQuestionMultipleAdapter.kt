/*
 * Shows a question's answer options in a RecyclerView where several can be selected at once, each
 * tap toggling one option. Each row uses one of two layouts, depending on whether that option
 * accepts a comment. The selection lives here as a list that is replaced on every click. The click
 * listener starts a transition on the row's animation root, then toggles the option and rebinds
 * only that row. The fragment reads the result through getSelectedItems.
 */
package com.talsano.surveys.presentation.question.multiple.micro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.question.single.micro.vh.MicroQuestionCommentViewHolder
import com.talsano.surveys.presentation.question.single.micro.vh.MicroQuestionViewHolder
import com.talsano.surveys.utils.TalsanoViewUtils

class MicroQuestionMultipleAdapter(
    private val items: List<QuestionPointAnswer>,
    private val colorScheme: MicroColorScheme,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These view type values are only compared with each other to pick a row layout.
         */
        private const val WITHOUT_COMMENT_VIEW_TYPE = 101
        private const val WITH_COMMENT_VIEW_TYPE = 102
    }

    /**
     * Every toggle replaces this list with a new one instead of changing it. A list handed out
     * earlier therefore keeps its contents.
     */
    private var selectedItems: List<QuestionPointAnswer> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than WITHOUT_COMMENT_VIEW_TYPE gets the comment layout.
        return if (viewType == WITHOUT_COMMENT_VIEW_TYPE) {
            val view = inflater.inflate(R.layout.item_micro_question, parent, false)
            MicroQuestionViewHolder(view, colorScheme, isMultiQuestion = true)
        } else {
            val view = inflater.inflate(R.layout.item_micro_question_comment, parent, false)
            MicroQuestionCommentViewHolder(view, colorScheme, isMultiQuestion = true)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val answer = items[position]
        // Each bind creates a new listener that captures the answer for this position.
        val listener = object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                // The transition starts before the state changes, so the layout changes from the
                // rebind are animated.
                TransitionManager.beginDelayedTransition(
                    TalsanoViewUtils.getMicroHolderAnimationRoot(holder),
                    TalsanoViewUtils.DEFAULT_QUESTION_COMMENT_TRANSITION
                )
                onItemClicked(answer)
            }
        }

        // The check uses QuestionPointAnswer equality, not identity.
        val isItemSelected = selectedItems.contains(answer)
        when (holder) {
            is MicroQuestionViewHolder -> holder.bind(answer, isItemSelected, listener)
            is MicroQuestionCommentViewHolder -> holder.bind(answer, isItemSelected, listener)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * For example, an item with addingCommentAvailable true maps to 102 and gets the comment
     * layout.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].addingCommentAvailable) WITH_COMMENT_VIEW_TYPE else WITHOUT_COMMENT_VIEW_TYPE

    fun getSelectedItems() = selectedItems

    /**
     * Toggles the answer and keeps click order. Selected [A] plus a click on B gives [A, B];
     * clicking A then gives [B].
     */
    fun onItemClicked(item: QuestionPointAnswer) {
        selectedItems =
            if (selectedItems.contains(item)) selectedItems - item
            else selectedItems + item

        // Only the clicked row is rebound, found by the first equal entry in items.
        notifyItemChanged(items.indexOf(item))
    }
}
