/*
 * Supplies the rows of an issue preview list. Row 0 is always a placeholder. After it come one
 * thumbnail row per navigation node when issue content is set, or else a single download-preview
 * row when only a preview issue is set. Every holder gets the same ListenerDelegate, so
 * setListener can swap the outer listener without rebinding. The adapter keeps at most one
 * storytelling engine. It is created with each download-preview holder and stopped and destroyed
 * when a new one is built, when the preview issue is cleared, or on releaseView.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.layout.DefaultResourceProvider;

import java.io.File;

public class IssuePreviewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

    /**
     * Forwards each callback to the current listener and drops it when none is set; holders keep
     * this fixed object across listener changes.
     */
    public static class ListenerDelegate implements PreviewListener {

        private PreviewListener listener;

        @Override
        public void onNodeSelected(final NavigationNode node) {
            if (listener != null) {
                listener.onNodeSelected(node);
            }
        }

        @Override
        public void onIssueChanged(final Publication issue) {
            if (listener != null) {
                listener.onIssueChanged(issue);
            }
        }

        @Override
        public void onRefresh() {
            if (listener != null) {
                listener.onRefresh();
            }
        }

        public void setListener(final PreviewListener listener) {
            this.listener = listener;
        }
    }

    public interface PreviewListener {

        /**
         * Called when the user selected an article
         *
         * @param node the selected article as a {@link NavigationNode}
         */
        void onNodeSelected(NavigationNode node);

        /**
         * Called when the user clicked on the download button of an issue
         *
         * @param issue the selected {@link Publication}
         */
        void onIssueChanged(Publication issue);

        /**
         * Called when a download was requested without a network connection
         */
        void onRefresh();

    }

    private final LayoutInflater       inflater;

    private final ListenerDelegate     listenerDelegate;

    private final IssueStorage issueManager;


    private final Context context;

    private final ConnectivityMonitor connectivity;

    /**
     * A non-null navigation turns every row after the placeholder into a thumbnail and takes
     * precedence over previewIssue.
     */
    private Navigation                              navigation;

    private ContentBundle                           contentBundle;

    private File                                    bundleFile;

    private Publication                             selectedIssue;

    private Publication                             previewIssue;

    /**
     * Passed to each download holder when it is bound.
     */
    private IssueState issueState;

    /**
     * Only one engine exists at a time; createHolder releases the old one before building a
     * replacement.
     */
    private StorytellingEngine storytellingEngine;

    public IssuePreviewAdapter(final Context context, final IssueState issueState, final IssueStorage manager, final ConnectivityMonitor connectivity) {
        this.context = context;
        this.issueState = issueState;
        this.inflater = LayoutInflater.from(context);
        this.issueManager = manager;
        this.connectivity = connectivity;
        this.listenerDelegate = new ListenerDelegate();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view type is a layout id, as getItemViewType returns, so it is inflated directly.
        final View inflate = inflater.inflate(viewType, parent, false);
        return createHolder(viewType, inflate);
    }

    @Override
    public void onBindViewHolder(final PreviewViewHolder holder, final int position) {
        if (holder instanceof PlaceholderHolder) {
            // The placeholder row has no model and is bound with null.
            holder.bind(null);
            holder.setListener(listenerDelegate);
        } else if (holder instanceof DownloadPreviewHolder) {
            final DownloadPreviewHolder downloadHolder = (DownloadPreviewHolder)holder;
            downloadHolder.setIssueState(issueState);
            downloadHolder.setIssue(previewIssue);
            downloadHolder.setListener(listenerDelegate);
        } else if (holder instanceof PageThumbnailViewHolder) {
            final PageThumbnailViewHolder thumbnailHolder = (PageThumbnailViewHolder)holder;
            if (navigation != null) {
                thumbnailHolder.setThumbnailDir(bundleFile);
                // Position 0 is the placeholder, so the node index is position minus one; position
                // 3 shows node 2. With no navigation the thumbnail holder is left unbound.
                thumbnailHolder.bindNode(navigation.getNavigationNodes().get(position - 1));
                thumbnailHolder.setListener(listenerDelegate);
            }
        } else {
            // Any holder class other than the three handled above throws.
            throw new RuntimeException("Unknown view holder class: " + holder);
        }
    }

    @Override
    public int getItemCount() {
        // Examples: navigation with 5 nodes gives 6 rows; no navigation but a preview issue gives
        // 2; neither gives 1.
        int count = 1;
        if (navigation != null) {
            count += navigation.getNavigationNodes().size();
        } else if (previewIssue != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return AppResources.LayoutIds.list_item_issue_preview_issue_info_placeholder;
        } else if (previewIssue != null && (navigation == null) && (position == 1)) {
            return AppResources.LayoutIds.list_item_issue_preview_download_preview;
        } else if (navigation != null) {
            return AppResources.LayoutIds.list_item_issue_preview_toc_page;
        }
        // With getItemCount's counts, every position past 0 matches one of the branches above, so
        // this fallback is not reached.
        return super.getItemViewType(position);
    }

    @Override
    public void onViewDetachedFromWindow(final PreviewViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The holder's own detach and recycle hooks run after the base adapter handling.
        holder.onDetached();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewRecycled(final PreviewViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewAttachedToWindow(final PreviewViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Setting a navigation switches the list to thumbnail rows and triggers a full refresh.
     */
    public void setIssueContent(final Publication issue, final Navigation navigation, final ContentBundle contentBundle, final File bundleFile) {
        this.selectedIssue = issue;
        this.navigation = navigation;
        this.contentBundle = contentBundle;
        this.bundleFile = bundleFile;
        updateItems();
    }

    /**
     * Keeps previewIssue, so the download row comes back if a preview issue is still set.
     */
    public void clearContent() {
        selectedIssue = null;
        navigation = null;
        contentBundle = null;
        bundleFile = null;
        updateItems();
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public void setListener(final PreviewListener listener) {
        listenerDelegate.setListener(listener);
    }

    public void setPreviewIssue(final Publication previewIssue) {
        this.previewIssue = previewIssue;
        updateItems();
    }

    public void updatePreviewIssue(final Publication newPreviewIssue) {
        // Compares object identity, not equality, so a distinct but equal publication still resets
        // the content.
        if (System.identityHashCode(previewIssue) != System.identityHashCode(newPreviewIssue)) {
            final int oldSize = getItemCount();
            selectedIssue = null;
            navigation = null;
            contentBundle = null;
            bundleFile = null;

            previewIssue = newPreviewIssue;

            // Removes every row after the placeholder and inserts one at position 1; with an old
            // size of 6, 5 rows are removed from position 1. When only the placeholder was shown
            // (old size 1), no change is notified.
            if (oldSize > 1) {
                notifyItemRangeRemoved(1, oldSize - 1);
                notifyItemInserted(1);
            }
        }
    }

    public void clearPreviewIssue() {
        previewIssue = null;
        updateItems();
        // The engine is released after the list has been told to refresh.
        releaseStorytelling();
    }

    public ContentBundle getContentBundle() {
        return contentBundle;
    }

    public Publication getSelectedIssue() {
        return selectedIssue;
    }

    public Publication getPreviewIssue() {
        return previewIssue;
    }

    public void releaseView() {
        releaseStorytelling();
    }

    private void updateItems() {
        notifyDataSetChanged();
    }

    /**
     * Returns null for any view type other than the three layouts. Building a download holder
     * first releases any earlier engine, then builds a non-interactive engine with the holder as
     * loader and view listener, and attaches it. That satisfies the holder's setIssue precondition
     * before binding. The context must be an Activity for the engine manager lookup.
     */
    private PreviewViewHolder createHolder(final int viewType, final View root) {
        PreviewViewHolder<?> holder = null;

        if (viewType == AppResources.LayoutIds.list_item_issue_preview_issue_info_placeholder) {
            holder = new PlaceholderHolder(root);
        } else if (viewType == AppResources.LayoutIds.list_item_issue_preview_download_preview) {
            // release old engine
            releaseStorytelling();

            // create new holder
            final DownloadPreviewHolder downloadHolder = new DownloadPreviewHolder(root, issueManager, connectivity);

            // create engine
            storytellingEngine = StorytellingEngineManager.getInstance((Activity)context).getOrCreateEngine(new EngineConfig.Builder() //
                    .setContentProvider(new AssetResourceProvider(context, "purple_kiosk_cloud")) //
                    .setStartPage(AppResources.ConfigIds.purple_event_propagation) //
                    .setStorage(new DefaultResourceProvider()) //
                    .setInteractive(false) //
                    .setLoaderListener(downloadHolder) //
                    .setViewListener(downloadHolder) //
                    .build());

            // attach engine to holder
            downloadHolder.attachStorytelling(storytellingEngine);

            // set result
            holder = downloadHolder;

        } else if (viewType == AppResources.LayoutIds.list_item_issue_preview_toc_page) {
            holder = new PageThumbnailViewHolder(root);
        }

        return holder;
    }

    private void releaseStorytelling() {
        // The engine is stopped before it is destroyed. Nulling the field makes repeated calls do
        // nothing.
        if (storytellingEngine != null) {
            storytellingEngine.stop();
            storytellingEngine.destroy();
            storytellingEngine = null;
        }
    }

    public IssueState getIssueState() {
        return issueState;
    }

    /**
     * Does not notify the list; the new state reaches a download holder only on its next bind.
     */
    public void setIssueState(final IssueState issueState) {
        this.issueState = issueState;
    }

}
