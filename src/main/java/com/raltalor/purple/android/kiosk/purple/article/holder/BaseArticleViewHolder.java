/*
 * Binds one catalog issue into a staggered-grid tile with a cropped thumbnail, a colour gradient,
 * a title and a headline, and posts the issue on the event bus when the tile is tapped. Subclasses
 * supply colours through loadColors and fill the layout fields from a ChannelConfig before
 * delegating to bindContent. bindArticle must run before bindIssue, because bindIssue matches
 * thumbnails against thumbnailType, which the subclasses set in bindContent. Thumbnails load in
 * two stages: an RxJava stream builds a placeholder drawable off the main thread, then Glide
 * fetches the real image and shows that drawable while loading and on error.
 */
package com.raltalor.purple.android.kiosk.purple.article.holder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.view.AspectRatioFrameLayout;
import com.raltalor.purple.android.commons.view.PercentageCropImageView;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfig;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigHolder;
import com.raltalor.purple.android.kiosk.purple.channel.GradientShaderFactory;
import com.raltalor.purple.android.kiosk.purple.channel.PlaceholderDrawableProvider;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.ResourceEntry;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(BaseArticleViewHolder.class);
    protected final de.psdev.asyncotto.EventBus eventBus;
    protected final TextView titleView;
    protected final TextView headlineView;
    protected final View gradientView;
    protected final ApiUrlBuilder imageUrlBuilder;
    protected final PercentageCropImageView thumbnailView;
    /**
     * Background of gradientView; it paints through gradientShaderFactory, so each setGradient
     * call in bindContent changes what this drawable shows.
     */
    private final PaintDrawable gradientDrawable = new PaintDrawable();
    final GradientShaderFactory gradientShaderFactory = new GradientShaderFactory();
    protected int articleInfoBackgroundColor;
    protected int titleColor;
    protected int headlineColor;
    protected String titleFontName;
    protected String headlineFontName;
    protected int titleMaxLines;
    protected int headlineMaxLines;
    protected float gradientStartPct;
    protected float gradientEndPct;
    protected float gradientRadius;
    protected int titleTextSize;
    protected int headlineTextSize;
    protected int thumbnailWidth;
    protected int thumbnailHeight;
    protected float textScale;
    protected String thumbnailType;
    protected int columnSpan;
    /**
     * Width from bindArticle; TopArticleViewHolder compares it with a column count.
     */
    protected int viewWidth;
    /**
     * Channel configuration set by bindArticle; the subclasses read their layout values from it in
     * bindContent.
     */
    protected ChannelConfig article;
    private final RequestManager glideRequestManager;
    private final FontManager fontManager;
    private final PlaceholderDrawableProvider thumbnailProvider;
    private Issue issue;
    /**
     * Pending placeholder load for the current issue; each bindIssue disposes it so a drawable for
     * an earlier issue is not delivered to a recycled holder.
     */
    private io.reactivex.disposables.Disposable thumbnailSubscription;

    BaseArticleViewHolder(View itemView, ApiUrlBuilder imageUrlBuilder, de.psdev.asyncotto.EventBus eventBus,
            FontManager fontManager, PlaceholderDrawableProvider thumbnailProvider) {
        super(itemView);
        this.glideRequestManager = com.bumptech.glide.Glide.with(itemView);
        this.imageUrlBuilder = imageUrlBuilder;
        this.eventBus = eventBus;
        this.fontManager = fontManager;
        this.thumbnailProvider = thumbnailProvider;
        // Taps on the whole tile go to onClick.
        itemView.setOnClickListener(this);

        thumbnailView = (PercentageCropImageView) ViewUtils.findById(itemView, AppResources.ViewIds.img_article_thumbnail);
        thumbnailView.setCropYCenterOffsetPct(0.5f);
        thumbnailView.setCropXCenterOffsetPct(0.5f);
        titleView = (TextView) ViewUtils.findById(itemView, AppResources.ViewIds.txt_article_title);
        headlineView = (TextView) ViewUtils.findById(itemView, AppResources.ViewIds.txt_article_headline);
        gradientView = ViewUtils.findById(itemView, AppResources.ViewIds.img_article_gradient);

        gradientDrawable.setShape(new RectShape());
        gradientDrawable.setShaderFactory(gradientShaderFactory);

        // Runs while the subclass is still being constructed, so implementations may use only
        // itemView and superclass state, not their own instance fields.
        loadColors();
    }

    protected abstract void loadColors();

    /**
     * Applies the layout fields a subclass has just filled. Text sizes are sp values multiplied by
     * textScale, e.g. titleTextSize 16 with textScale 1.25 gives 20sp.
     */
    protected void bindContent() {
        // match the item's aspect ratio to the thumbnail dimensions
        ((AspectRatioFrameLayout) itemView).setAspectRatioByDimensions(thumbnailWidth, thumbnailHeight);

        // make the gradient correspond to the gradient configuration
        int start = ColorUtils2.withOpacity(articleInfoBackgroundColor, gradientStartPct);
        // Both gradient ends use the same background colour and differ only in the opacity value
        // passed in.
        int end = ColorUtils2.withOpacity(articleInfoBackgroundColor, gradientEndPct);
        gradientShaderFactory.setGradient(start, end, gradientRadius);
        gradientView.setBackground(gradientDrawable);

        // A font name that FontManager cannot load leaves the view's current typeface in place.
        Typeface typeface = fontManager.loadTypeface(titleFontName);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        titleView.setTextColor(titleColor);
        titleView.setMaxLines(titleMaxLines);
        titleView.setTextSize(titleTextSize * textScale);

        typeface = fontManager.loadTypeface(headlineFontName);
        if (typeface != null) {
            headlineView.setTypeface(typeface);
        }
        headlineView.setTextColor(headlineColor);
        headlineView.setMaxLines(headlineMaxLines);
        headlineView.setTextSize(headlineTextSize * textScale);

        // set span size
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // The cast requires the item to sit in a twowayview StaggeredGridLayoutManager; the span
        // is written into the existing params object.
        layoutParams.span = columnSpan;
    }

    @Override
    public void onClick(View v) {
        // Wraps whatever issue was last bound; before any bindIssue call that is null.
        eventBus.post(new ChannelConfigHolder(this.issue));
    }

    public void bindIssue(final Issue issue) {
        this.issue = issue;
        String thumbnailUrl = issue.getThumbnailUrl();

        for (ResourceEntry resourceEntry : issue.getThumbnails()) {
            // The first entry whose kind equals thumbnailType wins; if none matches,
            // issue.getThumbnailUrl() is kept.
            if (thumbnailType.equals(resourceEntry.getKind())) {
                thumbnailUrl = resourceEntry.getUrl();
                break;
            }
        }
        // Cancel the previous issue's placeholder load before starting a new one.
        if (thumbnailSubscription != null) {
            thumbnailSubscription.dispose();
            thumbnailSubscription = null;
        }
        if (TextUtils.isEmpty(thumbnailUrl)) {
            LOG.debug("No thumbnail url for issue {}", issue);
            thumbnailSubscription = thumbnailProvider
                    .getDrawable(itemView.getContext())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(thumbnailView::setImageDrawable,
                            BaseArticleViewHolder::logThumbnailError);
            // Clearing Glide stops an image load started for a previous issue from replacing the
            // placeholder.
            glideRequestManager.clear(thumbnailView);
        } else {
            // thumbnailUrl is reassigned in the loop, so the lambda needs this unchanging copy.
            String url = thumbnailUrl;
            thumbnailSubscription = thumbnailProvider
                    .getDrawable(itemView.getContext())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(drawable -> loadThumbnail(url, drawable),
                            BaseArticleViewHolder::logPlaceholderError);
        }
        titleView.setText(issue.getDisplayDescription());
        headlineView.setText(issue.getDisplayName());
    }

    private static void logThumbnailError(Throwable e) throws Exception {
        LOG.warn("Could not set article thumbnail: {}", e.getMessage(), e);
    }

    private void loadThumbnail(String url, Drawable drawable) throws Exception {
        // The issue's URL is resolved through imageUrlBuilder before Glide sees it.
        final String thumbnailUrlString = imageUrlBuilder.buildUriBuilder(url).build().toString();

        // The one placeholder drawable serves while loading, on a failed load and when the URL is
        // null.
        glideRequestManager.asDrawable()
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(drawable).error(drawable).fallback(drawable))
                .load(thumbnailUrlString)
                .into(thumbnailView);
    }

    private static void logPlaceholderError(Throwable e) throws Exception {
        LOG.warn("Could not get placeholder drawable: {}", e.getMessage());
    }

    public void releaseThumbnail() {
        glideRequestManager.clear(thumbnailView);
    }

    /**
     * Stores the layout inputs, then bindContent applies them through the subclass override.
     */
    public void bindArticle(ChannelConfig article, float textScale, int width) {
        this.article = article;
        this.textScale = textScale;
        this.viewWidth = width;
        bindContent();
    }

}
