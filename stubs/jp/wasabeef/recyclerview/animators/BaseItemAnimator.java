package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for recyclerview-animators' {@code BaseItemAnimator} (jp.wasabeef:recyclerview-animators, not served):
 * the support library's default item animator (added cells fade in), and the subclass moves an added cell in from
 * the offset {@link #preAnimateAdd} gives it, back to its place over the add duration.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {

    /**
     * Moves the added cell to where its animation starts.
     */
    protected abstract void preAnimateAdd(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().cancel();
        preAnimateAdd(holder);
        view.animate().translationX(0).translationY(0).setDuration(getAddDuration());
        return super.animateAdd(holder);
    }

    @Override
    public void onAddFinished(final RecyclerView.ViewHolder item) {
        reset(item.itemView);
    }

    @Override
    public void endAnimation(final RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        reset(item.itemView);
    }

    private static void reset(final View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
