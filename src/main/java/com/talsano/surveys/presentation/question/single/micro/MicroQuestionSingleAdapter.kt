/*
 * Shows a single-choice list of answer options in two row layouts, one for options that accept a
 * comment and one plain, and tracks which option is selected. Each bound row gets a debounced
 * click listener that starts a delayed transition on the row's animation root and then calls
 * onItemClicked. onItemClicked records the selection and reports to onAnswerSelected. Once any
 * comment-capable option has been clicked, later clicks redraw the old and new rows, and the
 * callback receives true.
 */
package com.talsano.surveys.presentation.question.single.micro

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

class MicroQuestionSingleAdapter(
    private val items: List<QuestionPointAnswer>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the first click; onBindViewHolder compares each item to it by equality to set the
     * row's selected state.
     */
    private var selectedItem: QuestionPointAnswer? = null
    /**
     * Set on the first click of a comment-capable option and never reset, so a later click on a
     * plain option still takes the redraw path.
     */
    private var wasAnswerWithCommentSelectedFirst: Boolean = false

    fun getSelectedItem(): QuestionPointAnswer? {
        return selectedItem
    }

    companion object {
        private const val WITHOUT_COMMENT_VIEW_TYPE = 101
        private const val WITH_COMMENT_VIEW_TYPE = 102
    }

    /**
     * Called after every click with the current value of wasAnswerWithCommentSelectedFirst; while
     * it is null, clicks only change the selection.
     */
    var onAnswerSelected: ((Boolean) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any view type other than WITHOUT_COMMENT_VIEW_TYPE gets the comment layout.
        return if (viewType == WITHOUT_COMMENT_VIEW_TYPE) {
            MicroQuestionViewHolder(layoutInflater.inflate(
                R.layout.item_micro_question,
                parent,
                false
            ), colorScheme, false)
        } else {
            MicroQuestionCommentViewHolder(layoutInflater.inflate(
                R.layout.item_micro_question_comment,
                parent,
                false
            ), colorScheme, false)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        val clickListener: DebouncingOnClickListener = object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                // Started before onItemClicked so that the layout changes caused by the following
                // notifyItemChanged calls animate inside this row's root.
                TransitionManager.beginDelayedTransition(
                    TalsanoViewUtils.getMicroHolderAnimationRoot(holder),
                    TalsanoViewUtils.DEFAULT_QUESTION_COMMENT_TRANSITION)
                onItemClicked(item)
            }
        }
        val isSelected = item == selectedItem
        if (holder is MicroQuestionViewHolder) {
            holder.bind(item, isSelected, clickListener)
        } else if (holder is MicroQuestionCommentViewHolder) {
            holder.bind(item, isSelected, clickListener)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return if (items[position].addingCommentAvailable) {
            WITH_COMMENT_VIEW_TYPE
        } else {
            WITHOUT_COMMENT_VIEW_TYPE
        }
    }

    fun onItemClicked(item: QuestionPointAnswer) {
        // Once an answer with a comment has been picked, selection changes are redrawn instead of submitting directly
        if (item.addingCommentAvailable) {
            wasAnswerWithCommentSelectedFirst = true
        }
        val previousSelectedItem = selectedItem
        selectedItem = item
        if (wasAnswerWithCommentSelectedFirst) {
            // Rebinds the new and previous rows so both show their updated selected state; for
            // example, choosing the option at index 3 after the one at index 1 redraws rows 3 and
            // 1.
            notifyItemChanged(items.indexOf(selectedItem))
            notifyItemChanged(items.indexOf(previousSelectedItem))
        }
        // Fires on every click, including a repeat click on the option that is already selected.
        onAnswerSelected?.invoke(wasAnswerWithCommentSelectedFirst)
    }
}
