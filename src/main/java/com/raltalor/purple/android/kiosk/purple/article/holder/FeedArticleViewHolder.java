/*
 * Configures a regular one-column feed tile: colours come from the feed colour resources, and
 * every layout value comes from the ChannelConfig teaser fields before the base bindContent
 * applies them.
 */
package com.raltalor.purple.android.kiosk.purple.article.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.purple.channel.PlaceholderDrawableProvider;

public class FeedArticleViewHolder extends BaseArticleViewHolder {

    public FeedArticleViewHolder(View itemView, ApiUrlBuilder imageUrlBuilder, de.psdev.asyncotto.EventBus eventBus,
                                 FontManager fontManager, PlaceholderDrawableProvider thumbnailProvider) {
        super(itemView, imageUrlBuilder, eventBus, fontManager, thumbnailProvider);
    }

    @Override
    protected void loadColors() {
        Context context = itemView.getContext();
        articleInfoBackgroundColor = ContextCompat.getColor(context,
                AppResources.ColorIds.kiosk_channel_feed_article_info_background_color);
        titleColor = ContextCompat.getColor(context,
                AppResources.ColorIds.kiosk_channel_feed_article_info_title_color);
        headlineColor = ContextCompat.getColor(context,
                AppResources.ColorIds.kiosk_channel_feed_article_info_headline_color);
    }

    @Override
    protected void bindContent() {
        // get configuration values
        titleFontName = article.teaserTitleFont;
        headlineFontName = article.teaserHeadlineFont;
        titleMaxLines = article.teaserTitleMaxLines;
        headlineMaxLines = article.teaserHeadlineMaxLines;
        gradientStartPct = article.teaserAlphaStart;
        gradientEndPct = article.teaserAlphaEnd;
        gradientRadius = article.teaserGradientHeight;
        titleTextSize = article.teaserTitleFontSize;
        headlineTextSize = article.teaserHeadlineFontSize;
        thumbnailWidth = article.teaserWidth;
        thumbnailHeight = article.teaserHeight;
        // Feed tiles always take one grid column, whatever the configuration says.
        columnSpan = 1;
        thumbnailType = article.teaserThumbnailKind;

        super.bindContent();
    }

}
