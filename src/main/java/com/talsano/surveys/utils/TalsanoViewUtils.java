/*
 * Finds the ancestor of a RecyclerView item that should host its layout animations, and holds a
 * shared default transition for question comments.
 */
package com.talsano.surveys.utils;

import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

public class TalsanoViewUtils {

    /**
     * A single non-final ChangeBounds instance shared by every caller that reads this field.
     */
    public static Transition DEFAULT_QUESTION_COMMENT_TRANSITION = new ChangeBounds();

    /**
     * Precondition: holder.itemView must be attached. Returns the nearest NestedScrollView
     * ancestor, or the topmost ViewGroup ancestor if there is none.
     */
    public static ViewGroup getHolderAnimationRoot(@NonNull RecyclerView.ViewHolder holder) {
        ViewParent parent = holder.itemView.getParent();
        while (!(parent instanceof NestedScrollView)) {
            if (!(parent.getParent() instanceof ViewGroup)) {
                return (ViewGroup) parent;
            }
            parent = parent.getParent();
        }
        return (ViewGroup) parent;
    }

    /**
     * Same climb as getHolderAnimationRoot but stops at the nearest CardView, and itemView must
     * have a parent. Example: an item in a RecyclerView inside a LinearLayout inside a CardView
     * returns the CardView; with no CardView, it returns the last ancestor whose own parent is not
     * a ViewGroup.
     */
    public static ViewGroup getMicroHolderAnimationRoot(@NonNull RecyclerView.ViewHolder holder) {
        ViewParent parent = holder.itemView.getParent();
        while (!(parent instanceof CardView)) {
            if (!(parent.getParent() instanceof ViewGroup)) {
                return (ViewGroup) parent;
            }
            parent = parent.getParent();
        }
        return (ViewGroup) parent;
    }
}
