package com.raltalor.purple.android.commons.view;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small helpers for the app's views: typed view lookup, text that hides its view when empty, gravity of a child's
 * layout parameters and progress bar tinting.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return the view with the id below the parent, typed as the caller needs it, or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final View parent, final int viewId) {
        return (T) parent.findViewById(viewId);
    }

    /**
     * Same as {@link #findView(View, int)}.
     */
    public static <T extends View> T findById(final View parent, final int viewId) {
        return findView(parent, viewId);
    }

    /**
     * The view with the given id in the activity's content.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(final android.app.Activity activity, final int viewId) {
        return (T) activity.findViewById(viewId);
    }

    /**
     * Shows the text, or hides the view when the text is empty.
     */
    public static void setText(final TextView textView, final CharSequence text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the gravity of a child within a frame or linear layout.
     */
    public static void setGravity(final ViewGroup.LayoutParams layoutParams, final int gravity) {
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = gravity;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
        }
    }

    /**
     * Tints the progress bar with a colour resource.
     */
    public static void tintProgressBar(final ProgressBar progressBar, final int colorResId) {
        if (progressBar == null) {
            return;
        }
        final ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(progressBar.getContext(), colorResId));
        progressBar.setIndeterminateTintList(tint);
        progressBar.setProgressTintList(tint);
        ViewCompat.postInvalidateOnAnimation(progressBar);
    }
}
