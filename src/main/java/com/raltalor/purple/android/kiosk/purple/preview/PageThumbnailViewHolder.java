package com.raltalor.purple.android.kiosk.purple.preview;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

import java.io.File;

/**
 * A page of the previewed issue's table of contents: the page's thumbnail (its icon file in the downloaded bundle's
 * folder), its section, title and page label. A tap selects the page ({@link IssuePreviewAdapter.PreviewListener#onNodeSelected}),
 * which opens the issue there.
 */
public class PageThumbnailViewHolder extends PreviewViewHolder<NavigationNode> implements View.OnClickListener {

    private final ImageView thumbnail;

    private final TextView section;

    private final TextView title;

    private final TextView pageLabel;

    private File thumbnailDir;

    private NavigationNode node;

    public PageThumbnailViewHolder(final View itemView) {
        super(itemView);
        thumbnail = ViewUtils.findView(itemView, AppResources.ViewIds.img_page_thumb);
        section = ViewUtils.findView(itemView, AppResources.ViewIds.txt_page_section);
        title = ViewUtils.findView(itemView, AppResources.ViewIds.txt_page_title);
        pageLabel = ViewUtils.findView(itemView, AppResources.ViewIds.txt_page_number);
        itemView.setOnClickListener(this);
    }

    /**
     * @param thumbnailDir the folder of the downloaded bundle the nodes' icon urls are relative to
     */
    public void setThumbnailDir(final File thumbnailDir) {
        this.thumbnailDir = thumbnailDir;
    }

    public void bindNode(final NavigationNode node) {
        bind(node);
    }

    @Override
    public void bind(final NavigationNode model) {
        node = model;
        section.setText(BundleLoader.localizedValue(model.getSections()));
        String text = BundleLoader.localizedValue(model.getTitles());
        title.setText(TextUtils.isEmpty(text) ? model.getShortTitle() : text);
        pageLabel.setText(TextUtils.isEmpty(model.getPageLabel()) ? String.valueOf(model.getIndex() + 1) : model.getPageLabel());

        final String iconUrl = model.getIconUrl();
        if (thumbnailDir != null && !TextUtils.isEmpty(iconUrl)) {
            final File file = MiscUtils.findDensityVariant(thumbnail.getContext(), new File(thumbnailDir, UriUtils.stripScheme(iconUrl)));
            Glide.with(thumbnail).load(file).into(thumbnail);
        } else {
            Glide.with(thumbnail).clear(thumbnail);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Glide.with(thumbnail).clear(thumbnail);
        node = null;
    }

    @Override
    public void onClick(final View v) {
        if (listener != null && node != null) {
            listener.onNodeSelected(node);
        }
    }
}
