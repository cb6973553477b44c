/*
 * Fills one TOC row from a NavigationNode as TocConfig asks: a page label, section and title
 * texts, and a thumbnail, each shown or hidden by a config flag and by whether its value is empty.
 * The thumbnail icon URL is turned into a cached file on the io scheduler, then into a file URL
 * that Glide loads on the main thread. These subscriptions are kept in a CompositeDisposable that
 * dispose clears when the adapter recycles the view. The same holder serves both the large and the
 * small layouts.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.support.v7.widget.RecyclerView;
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
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import io.reactivex.Observable;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TocViewHolder extends RecyclerView.ViewHolder {

    private static final Logger logger = LoggerFactory.getLogger(TocViewHolder.class);
    /**
     * clear, unlike dispose, cancels the running loads but keeps the container usable, so the
     * holder can be bound again after recycling.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    private final ContentProvider contentStore;
    private final TocConfig config;
    private final ImageView thumbnail;
    private final TextView sectionView;
    private final TextView titleView;
    private final TextView numberView;
    private final View thumbnailContainer;
    private final View pageInfoContainer;
    TocViewHolder(final View itemView, final ContentProvider contentStore, final TocConfig config) {
        super(itemView);
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.contentStore = contentStore;
        this.config = config;
        this.thumbnail = ViewUtils.findView(itemView, AppResources.ViewIds.img_page_thumb);
        this.sectionView = ViewUtils.findView(itemView, AppResources.ViewIds.txt_page_section);
        this.titleView = ViewUtils.findView(itemView, AppResources.ViewIds.txt_page_title);
        this.numberView = ViewUtils.findView(itemView, AppResources.ViewIds.txt_page_number);
        this.thumbnailContainer = ViewUtils.findView(itemView, AppResources.ViewIds.container_thumbnail);
        this.pageInfoContainer = ViewUtils.findView(itemView, AppResources.ViewIds.container_page_info);
    }

    public void bind(NavigationNode navigationNode) {
        final boolean showPageNumber = config.isShowPageNumber();
        if (showPageNumber) {
            final String pageLabel = navigationNode.getPageLabel();
            // An empty or null label is shown as blank text while the number view stays visible.
            final String pageNumber = TextUtils.isEmpty(pageLabel) ? "" : pageLabel;
            numberView.setText(pageNumber);
            numberView.setVisibility(View.VISIBLE);
        } else {
            numberView.setVisibility(View.GONE);
        }
        final boolean showTitles = config.isShowTitles();
        if (showTitles) {
            setTextOrHide(sectionView, BundleLoader.localizedValue(navigationNode.getSections()));
            setTextOrHide(titleView, BundleLoader.localizedValue(navigationNode.getTitles()));
        } else {
            sectionView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }


        final boolean showThumbnails = config.isShowThumbnails();
        // Matches the adapter's condition for choosing a large layout.
        boolean multilineLayout = config.getTocStyle() == TocStyle.LARGE && showThumbnails;

        if (multilineLayout) {
            // The info container is hidden only when all three texts are absent; for example, an
            // empty label with titles turned off hides it.
            final boolean numberEmpty = !showPageNumber || TextUtils.isEmpty(navigationNode.getPageLabel());
            final boolean sectionEmpty = !showTitles || TextUtils.isEmpty(BundleLoader.localizedValue(navigationNode.getSections()));
            final boolean titleEmpty = !showTitles || TextUtils.isEmpty(BundleLoader.localizedValue(navigationNode.getTitles()));

            if (numberEmpty && sectionEmpty && titleEmpty) {// hide container if no text shall be shown
                pageInfoContainer.setVisibility(View.GONE);
            } else {
                pageInfoContainer.setVisibility(View.VISIBLE);
            }
        }

        final String iconUrl = navigationNode.getIconUrl();
        // A load starts only when thumbnails are enabled and the node has an icon URL.
        if (showThumbnails && !TextUtils.isEmpty(iconUrl)) {
            thumbnailContainer.setVisibility(View.VISIBLE);
            loadThumbnail(iconUrl);
        } else {
            // In the small layout with thumbnails enabled the empty slot stays visible; in the
            // large layout, or with thumbnails off, it is removed.
            thumbnailContainer.setVisibility(!multilineLayout && showThumbnails ? View.VISIBLE : View.GONE);
        }
    }

    public void dispose() {
        disposables.clear();
    }

    private void loadThumbnail(final String url) {
        // The file lookup runs on the io scheduler, and the result or any error is delivered on
        // the main thread.
        disposables.add(
                Observable.fromCallable(() -> getThumbnailFile(url))
                        .map(TocViewHolder::toFileUrl)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::showThumbnail,
                                this::onThumbnailError
                        )
        );
    }

    /**
     * Strips the URL scheme, asks the content store for the cached path and returns
     * MiscUtils.findDensityVariant for that file and the thumbnail's context; exceptions reach
     * onThumbnailError.
     */
    private File getThumbnailFile(String url) throws Exception {
        url = UriUtils.stripScheme(url);
        final String relativeFilePath = contentStore.getCachedPath(url);
        final File baseFile = new File(relativeFilePath);
        return MiscUtils.findDensityVariant(thumbnail.getContext(), baseFile);
    }

    private static String toFileUrl(File f) throws Exception {
        return String.format("file://%s", f.toString());
    }

    private void showThumbnail(final String fileUrl) throws Exception {
        // The request is tied to itemView, and noTransformation keeps Glide from applying its
        // default transformations to the image.
        Glide.with(itemView)
                .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.noTransformation())
                .load(fileUrl)
                .into(thumbnail);
    }

    private void onThumbnailError(Throwable t) throws Exception {
        // After logging, the image is cleared so no picture from an earlier row stays in view.
        logger.error(t.getMessage(), t);
        thumbnail.setImageDrawable(null);
    }

    private void setTextOrHide(TextView textView, String text) {
        // Both null and empty text hide the view.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
