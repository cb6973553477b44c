/*
 * Backs a RecyclerView with the issues of one publication. updateArticles filters them by
 * visibility against the StoreManager and by availability, sorts them with IssueComparator, and
 * rebuilds a parallel list of view types. The first issue is shown with a TopArticleViewHolder and
 * every later one with a FeedArticleViewHolder, both inflated from the same layout. On each bind a
 * holder first receives the layout settings from setImageConfig and then its issue, and it is told
 * to release its thumbnail when recycled.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.IssueComparator;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.article.holder.BaseArticleViewHolder;
import com.raltalor.purple.android.kiosk.purple.article.holder.FeedArticleViewHolder;
import com.raltalor.purple.android.kiosk.purple.article.holder.TopArticleViewHolder;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List adapter to display articles.
 */
public class ChannelArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger LOG = LoggerFactory.getLogger(ChannelArticleAdapter.class);
    /**
     * Boxed so they fit in viewTypes; comparing them with the int viewType in onCreateViewHolder
     * unboxes them.
     */
    protected static final Integer TYPE_ARTICLE = 1;
    protected static final Integer TYPE_SPACER = 2;
    private final List<Issue> articles;
    private final ApiUrlBuilder imageLoader;
    private final StoreManager filter;
    private final de.psdev.asyncotto.EventBus eventBus;
    private final FontManager settings;
    private final PlaceholderDrawableProvider styler;
    /**
     * Index-aligned with articles, one view type per issue; 100 is only the starting capacity.
     */
    private final ArrayList<Integer> viewTypes = new ArrayList<>(100);
    /**
     * When true, the first item's view gets the any_channel_article id.
     */
    private final boolean anyChannel;
    private ChannelConfig config;
    private float imageRatio;
    private int columnCount;

    public ChannelArticleAdapter(ApiUrlBuilder imageLoader, StoreManager filter, de.psdev.asyncotto.EventBus eventBus,
            FontManager settings, PlaceholderDrawableProvider styler, boolean anyChannel) {
        this.imageLoader = imageLoader;
        this.filter = filter;
        this.eventBus = eventBus;
        this.settings = settings;
        this.styler = styler;
        this.anyChannel = anyChannel;
        articles = new ArrayList<>();
        // The ids are the positions themselves; see getItemId.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_ARTICLE) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_channel_article, parent, false);
            if (anyChannel) {
                view.setId(R.id.any_channel_article);
            }

            return new TopArticleViewHolder(view, imageLoader, eventBus, settings, styler);
        } else if (viewType == TYPE_SPACER) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_channel_article, parent, false);
            return new FeedArticleViewHolder(view, imageLoader, eventBus, settings, styler);
        }
        // Only the two view types produced by fillViewTypes are expected; any other value throws.
        throw new RuntimeException("Invalid viewType");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BaseArticleViewHolder) {
            BaseArticleViewHolder articleViewHolder = (BaseArticleViewHolder) holder;
            // Settings from the last setImageConfig call go in before the issue. The position
            // indexes articles, which has the same length as viewTypes.
            articleViewHolder.bindArticle(config, imageRatio, columnCount);
            Issue article = articles.get(position);
            articleViewHolder.bindIssue(article);
        }
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return viewTypes.get(position);
    }

    public void setStableIds(final boolean stableIds) {
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        // Calls releaseThumbnail on article holders before their view is reused.
        if (holder instanceof BaseArticleViewHolder) {
            ((BaseArticleViewHolder) holder).releaseThumbnail();
        }
    }

    /**
     * Update and filter articles from the models publication.
     *
     * @param publication
     *         current publication
     */
    public void updateArticles(Publication2 publication) {
        // fromIterable runs synchronously, so blockingGet returns on the calling thread with only
        // the visible, available issues, sorted by IssueComparator.
        final List<Issue> categories = Observable.fromIterable(publication.getCategories())
                .filter(article -> IssueUtils.isArticleVisible(filter, article))
                .filter(IssueUtils::isArticleAvailable)
                .toSortedList(IssueComparator.INSTANCE)
                .blockingGet();
        // Replaces the items and rebuilds the view types before notifying, so getItemCount and
        // getItemViewType agree with articles when the RecyclerView queries them again.
        articles.clear();
        articles.addAll(categories);
        viewTypes.clear();
        fillViewTypes(viewTypes, articles);
        notifyDataSetChanged();
    }

    /**
     * Set teaser config to adjust view bounds.
     *
     * @param imageRatio image ratio
     */
    public void setImageConfig(ChannelConfig config, float imageRatio, int columnCount) {
        // Read on each bind, so items already on screen change only after refreshLayout or another
        // notify.
        this.config = config;
        this.imageRatio = imageRatio;
        this.columnCount = columnCount;
    }

    /**
     * Appends one type per issue: TYPE_ARTICLE for index 0 and TYPE_SPACER for the rest. For
     * example, 4 issues give ARTICLE, SPACER, SPACER, SPACER; 1 issue gives ARTICLE; none adds
     * nothing.
     */
    protected void fillViewTypes(List<Integer> viewTypes, List<Issue> articles) {
        if (!articles.isEmpty()) {
            viewTypes.add(TYPE_ARTICLE);
        }
        int itemsCount = articles.size();
        for (int i = 1; i < itemsCount; i++) {
            viewTypes.add(TYPE_SPACER);
        }
    }

    /**
     * Binds the shown articles again, with the teaser config last set.
     */
    public void refreshLayout() {
        notifyDataSetChanged();
    }

    public void onDetach() {

    }
}
