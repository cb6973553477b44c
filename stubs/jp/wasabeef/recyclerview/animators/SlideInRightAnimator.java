package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for recyclerview-animators' {@code SlideInRightAnimator} (see {@link BaseItemAnimator}): an added cell
 * slides in from the right of its place.
 */
public class SlideInRightAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAdd(final RecyclerView.ViewHolder holder) {
        final android.view.View view = holder.itemView;
        final android.view.View parent = (android.view.View) view.getParent();
        view.setTranslationX(parent != null ? parent.getWidth() - view.getLeft() : view.getWidth());
    }
}
