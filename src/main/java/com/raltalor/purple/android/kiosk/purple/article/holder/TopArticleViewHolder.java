/*
 * Configures the highlighted top tile from the ChannelConfig top fields and feed-top colour
 * resources. Its size is a multiple of a teaser tile. After the base binds an issue, multi-column
 * layouts rescale the text by how many of the tile's columns the view width covers.
 */
package com.raltalor.purple.android.kiosk.purple.article.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.purple.channel.PlaceholderDrawableProvider;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

public class TopArticleViewHolder extends BaseArticleViewHolder {

    public TopArticleViewHolder(View itemView, ApiUrlBuilder imageUrlBuilder, de.psdev.asyncotto.EventBus eventBus,
                                FontManager fontManager, PlaceholderDrawableProvider thumbnailProvider) {
        super(itemView, imageUrlBuilder, eventBus, fontManager, thumbnailProvider);
    }

    @Override
    protected void loadColors() {
        Context context = itemView.getContext();
        articleInfoBackgroundColor = ContextCompat.getColor(context,
                AppResources.ColorIds.kiosk_channel_feed_top_article_info_background_color);
        titleColor = ContextCompat.getColor(context,
                AppResources.ColorIds.kiosk_channel_feed_top_article_info_title_color);
        headlineColor = ContextCompat.getColor(context,
                AppResources.ColorIds.kiosk_channel_feed_top_article_info_headline_color);
    }

    @Override
    protected void bindContent() {
        // get configuration values
        titleFontName = article.topTitleFont;
        headlineFontName = article.topHeadlineFont;
        titleMaxLines = article.topTitleMaxLines;
        headlineMaxLines = article.topHeadlineMaxLines;
        gradientStartPct = article.topAlphaStart;
        gradientEndPct = article.topAlphaEnd;
        gradientRadius = article.topGradientHeight;
        titleTextSize = article.topTitleFontSize;
        headlineTextSize = article.topHeadlineFontSize;

        // Multi-column: e.g. teaser 300x200 with topSpanX 2 and topSpanY 2 gives 600x400.
        // Otherwise the width stays 300 and the height is scaled and truncated, e.g. topFactorY
        // 1.5 gives 300.
        if (article.multiColumn) {
            thumbnailWidth = article.teaserWidth * article.topSpanX;
            thumbnailHeight = article.teaserHeight * article.topSpanY;
        } else {
            thumbnailWidth = article.teaserWidth;
            thumbnailHeight = (int) (article.teaserHeight * article.topFactorY);
        }

        // The grid span is topSpanX in both layouts.
        columnSpan = article.topSpanX;
        thumbnailType = article.topThumbnailKind;

        super.bindContent();
    }

    @Override
    public void bindIssue(final Issue issue) {
        super.bindIssue(issue);

        // For multi-column layouts, scale the text sizes by the share of the top article's columns that is available.
        if (article.multiColumn) {
            // never more than the number of columns the top article spans
            final int trueCellSpanX = Math.min(viewWidth, article.topSpanX);
            final int baseX = article.teaserWidth * article.topSpanX;
            // The teaser width cancels out, leaving min(viewWidth, topSpanX) * textScale /
            // topSpanX as a float, e.g. viewWidth 1, topSpanX 2, textScale 1 gives 0.5, so a title
            // size of 20 becomes 10.
            final float scale =
                    trueCellSpanX * (article.teaserWidth * textScale) / baseX;
            titleView.setTextSize(titleTextSize * scale);
            headlineView.setTextSize(headlineTextSize * scale);
        }
    }

}
