/*
 * Feeds the table-of-contents list, where each row shows one navigation node of the Navigation
 * passed to setNavigation. getItemViewType returns a layout resource id, large or small and active
 * or normal depending on whether the position equals selectedIndex. onCreateViewHolder inflates
 * that id directly, and onBindViewHolder fills the TocViewHolder with the node at that position.
 * Row clicks are forwarded by position to the ItemClickListener. onViewRecycled detaches the click
 * handler and lets the holder cancel its pending thumbnail work.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TocAdapter extends RecyclerView.Adapter<TocViewHolder> {
    private static final Logger logger = LoggerFactory.getLogger(TocAdapter.class);

    private final TocConfig config;
    private final ContentProvider contentStore;
    private final LayoutInflater inflater;
    private final ItemClickListener listener;
    /**
     * Stays null until setNavigation is called, and until then getItemCount reports no rows.
     */
    private Navigation navigation;
    /**
     * Position of the highlighted row; -1 highlights nothing because no position equals it.
     */
    private int selectedIndex;

    TocAdapter(final ContentProvider contentStore, final Context context, TocConfig config, ItemClickListener listener) {
        this.contentStore = contentStore;
        this.config = config;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public TocViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view type is already a layout id from getItemViewType, so it is inflated as is;
        // attachToRoot is false because RecyclerView attaches the view itself.
        final View view = inflater.inflate(viewType, parent, false);
        return new TocViewHolder(view, contentStore, config);
    }

    @Override
    public void onBindViewHolder(TocViewHolder holder, int position) {
        final NavigationNode item = getNode(position);
        holder.bind(item);

        // A new handler is set on every bind, so a reused view never keeps the handler of the row
        // it showed before.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View v) {
        // With no listener, clicks are silently ignored.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onViewRecycled(TocViewHolder holder) {
        // dispose cancels thumbnail loads still running, so a late result cannot land in a view
        // that now shows another row.
        holder.itemView.setOnClickListener(null);
        holder.dispose();
        super.onViewRecycled(holder);
    }

    @Override
    public long getItemId(final int position) {
        // unique id per position
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Large layouts are used only for LARGE style with thumbnails on; for example, LARGE with
        // thumbnails off and selectedIndex 2 gives small_active at position 2 and small_normal
        // elsewhere.
        final TocStyle tocStyle = config.getTocStyle();
        final boolean isSelected = (selectedIndex == position);
        if (tocStyle == TocStyle.LARGE && config.isShowThumbnails()) {
            return isSelected ? AppResources.LayoutIds.list_item_toc_large_active : AppResources.LayoutIds.list_item_toc_large_normal;
        }
        return isSelected ? AppResources.LayoutIds.list_item_toc_small_active : AppResources.LayoutIds.list_item_toc_small_normal;
    }

    /**
     * Returns null while no navigation is set; otherwise it indexes the node list directly, so
     * position must be below its size.
     */
    public NavigationNode getNode(int position) {
        if (navigation != null) {
            return navigation.getNavigationNodes().get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        if (navigation != null && navigation.getNavigationNodes() != null) {
            return navigation.getNavigationNodes().size();
        }
        return 0;
    }

    /**
     * notifyDataSetChanged rebinds every row and recomputes the view types, so the highlight moves
     * to the new selectedIndex.
     */
    void setNavigation(final Navigation navigation, final int selectedIndex) {
        this.navigation = navigation;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    interface ItemClickListener {
        void onPageSelected(int position);
    }

}
