package com.raltalor.purple.android.kiosk.purple.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A cell of the issue preview's list ({@link IssuePreviewAdapter}): shows one model and reports the user's taps to
 * the adapter's {@link IssuePreviewAdapter.PreviewListener} while it is bound. A recycled cell lets go of the
 * listener (and, in the subclasses, of what it listens to) until it is bound again.
 *
 * @param <T> the model the cell shows
 */
public abstract class PreviewViewHolder<T> extends RecyclerView.ViewHolder {

    protected IssuePreviewAdapter.PreviewListener listener;

    public PreviewViewHolder(final View itemView) {
        super(itemView);
    }

    /**
     * Shows the model in the cell.
     */
    public abstract void bind(T model);

    public void setListener(final IssuePreviewAdapter.PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Stops reporting taps; subclasses also stop listening to what they observe for their model.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * The cell left the screen: a pending press or animation of it is dropped.
     */
    public void onDetached() {
        itemView.setPressed(false);
        itemView.clearAnimation();
    }

    /**
     * The cell is recycled for another position: it no longer reports to the listener of its old model.
     */
    public void onRecycled() {
        clearListener();
    }
}
