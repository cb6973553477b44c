package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for recyclerview-animators' {@code SlideInUpAnimator} (see {@link BaseItemAnimator}): an added cell
 * slides up from below its place.
 */
public class SlideInUpAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAdd(final RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(holder.itemView.getHeight());
    }
}
