/*
 * Shows one page of a multi-page share list as a selectable thumbnail cell. bind resets the cell,
 * then starts a thumbnail load from the local content cache with this holder as the load listener.
 * The two listener callbacks then decide whether the thumbnail or the text label becomes visible.
 * A tap flips the page's selected flag, updates the selection overlay at once and pushes the page
 * id into the subject passed to the constructor.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import android.graphics.drawable.Drawable;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltalor.purple.android.ImageLoader;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.view.DynamicImageView;

import io.reactivex.subjects.BehaviorSubject;

public final class MultiSharePageViewHolder extends RecyclerView.ViewHolder implements RequestListener<Drawable> {
    private final PurpleContentProvider purpleContentProvider;
    private final ImageView thumb;
    private final TextView pageLabel;
    private final Group selection;
    /**
     * Receives the id of every tapped page; as a BehaviorSubject it also replays the latest id to
     * anyone who subscribes later.
     */
    private final BehaviorSubject<String> selectionSubject;

    public MultiSharePageViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, BehaviorSubject<String> selectionSubject, PurpleContentProvider purpleContentProvider) {
        super(layoutInflater.inflate(AppResources.LayoutIds.list_item_multi_page_share_page, viewGroup, false));
        this.selectionSubject = selectionSubject;
        this.purpleContentProvider = purpleContentProvider;
        View view = this.itemView;
        // The layout must hold a DynamicImageView under this id, or the cast fails when the holder
        // is created.
        this.thumb = (DynamicImageView) view.findViewById(AppResources.ViewIds.image_thumb);
        this.pageLabel = (TextView) view.findViewById(AppResources.ViewIds.text_label);
        this.selection = (Group) view.findViewById(AppResources.ViewIds.group_selection);
    }

    public final void bind(final MultiSharePage multiSharePage) {
        // 0 is View.VISIBLE and 8 is View.GONE; the overlay is set from the page's stored flag, so
        // a recycled holder never keeps the previous page's selection.
        this.selection.setVisibility(multiSharePage.isSelected() ? 0 : 8);
        this.pageLabel.setText(multiSharePage.getLabel());
        // The label and the thumbnail both start hidden until onLoadFailed or onResourceReady
        // picks one; INVISIBLE (4) keeps the thumbnail's space in the layout.
        this.pageLabel.setVisibility(8);
        this.thumb.setVisibility(4);
        String thumbUrl = multiSharePage.getThumbUrl();
        // The remote URL has its scheme stripped and is mapped to a cached local path; a page
        // without a thumb URL loads null.
        String str = thumbUrl != null ? this.purpleContentProvider.getCachedPath(UriUtils.stripScheme(thumbUrl)) : null;
        ImageLoader.with(this.thumb).load(str).centerCrop().listener(this).into(this.thumb);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The flag is toggled first, so the overlay and any subscriber that reads
                // isSelected see the new state.
                multiSharePage.setSelected(!multiSharePage.isSelected());
                selection.setVisibility(multiSharePage.isSelected() ? 0 : 8);
                // The id is emitted on both select and deselect, so a subscriber has to read the
                // page's flag rather than count emissions.
                selectionSubject.onNext(multiSharePage.getId());
            }
        });
    }

    /**
     * Returning true marks the failure as handled here, so Glide does not apply its own error
     * handling to the target.
     */
    @Override
    public final boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> target, boolean z) {
        // Without a thumbnail the page label is shown instead
        this.pageLabel.setVisibility(0);
        this.thumb.setVisibility(4);
        return true;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
        // Returning false lets Glide put the drawable into the thumbnail as usual, after the label
        // has been hidden.
        this.pageLabel.setVisibility(8);
        this.thumb.setVisibility(0);
        return false;
    }
}
