/*
 * Holds the layout settings for a channel's top teaser and its ordinary teasers, passes between
 * components as a Parcelable, and is built from defaults plus an optional JSON document. Every
 * constructor starts from the same default values. The device constructor then adjusts columns,
 * thumbnail kinds and paging controls for tablet or phone and for orientation. parse builds a
 * portrait and a landscape instance this way, overlays the matching JSON section on each, and
 * returns both as a ChannelConfigPair. writeToParcel and the Parcel constructor must list the
 * fields in the same order, because the parcel carries no names.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.purple.android.app.errors.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelConfig implements Parcelable {

    private static final Logger LOG = LoggerFactory.getLogger(ChannelConfig.class);

    public boolean multiColumn;

    /**
     * Defaults to 256 by 144; teaserWidth and teaserHeight at the top of an orientation's JSON
     * object override it.
     */
    public int teaserWidth;

    public int teaserHeight;

    public boolean pageArrowsEnabled;

    public boolean pageIndicatorsEnabled;

    /**
     * Taken from the JSON as given, with no check against a set of allowed values; defaults to
     * "center".
     */
    public String pageIndicatorAlignment;

    /**
     * Fields prefixed top come from types.topTeaser in the JSON, and those prefixed teaser come
     * from types.teaser; only the top teaser has factorY and span values.
     */
    public float topFactorY;

    public int topSpanX;

    public int topSpanY;

    public String topThumbnailKind;

    /**
     * Defaults are a height of 0.6 and alpha going from 1 to 0, the same as for the ordinary
     * teaser.
     */
    public float topGradientHeight;

    public float topAlphaStart;

    public float topAlphaEnd;

    public String topTitleFont;

    public int topTitleFontSize;

    public int topTitleMaxLines;

    public String topHeadlineFont;

    public int topHeadlineFontSize;

    public int topHeadlineMaxLines;

    public String teaserThumbnailKind;

    public float teaserGradientHeight;

    public float teaserAlphaStart;

    public float teaserAlphaEnd;

    public String teaserTitleFont;

    public int teaserTitleFontSize;

    public int teaserTitleMaxLines;

    public String teaserHeadlineFont;

    public int teaserHeadlineFontSize;

    public int teaserHeadlineMaxLines;

    /**
     * Sets the defaults only, which equal what the device constructor yields for a phone in
     * portrait.
     */
    protected ChannelConfig() {
        multiColumn = false;
        teaserWidth = 256;
        teaserHeight = 144;
        pageArrowsEnabled = false;
        pageIndicatorsEnabled = true;
        pageIndicatorAlignment = "center";
        topFactorY = 1.5f;
        topSpanX = 2;
        topSpanY = 2;
        topThumbnailKind = "phone_portrait_top";
        topGradientHeight = 0.6f;
        topAlphaStart = 1f;
        topAlphaEnd = 0f;
        topTitleFont = "Roboto-Bold";
        topTitleFontSize = 28;
        topTitleMaxLines = 3;
        topHeadlineFont = "Roboto-Regular";
        topHeadlineFontSize = 23;
        topHeadlineMaxLines = 1;
        teaserThumbnailKind = "phone_portrait_normal";
        teaserGradientHeight = 0.6f;
        teaserAlphaStart = 1f;
        teaserAlphaEnd = 0f;
        teaserTitleFont = "Roboto-Bold";
        teaserTitleFontSize = 17;
        teaserTitleMaxLines = 3;
        teaserHeadlineFont = "Roboto-Regular";
        teaserHeadlineFontSize = 14;
        teaserHeadlineMaxLines = 1;
    }

    /**
     * Starts from the defaults and then adjusts by device. A tablet gets multiColumn true and
     * tablet_landscape or tablet_portrait thumbnail kinds. A phone in landscape gets multiColumn
     * true with phone_landscape kinds, and a phone in portrait keeps the defaults. For example, a
     * tablet in landscape ends with multiColumn true, pageArrowsEnabled true,
     * pageIndicatorsEnabled false, and thumbnail kinds tablet_landscape_normal and
     * tablet_landscape_top.
     */
    public ChannelConfig(boolean tablet, boolean landscape) {
        multiColumn = false;
        teaserWidth = 256;
        teaserHeight = 144;
        pageArrowsEnabled = false;
        pageIndicatorsEnabled = true;
        pageIndicatorAlignment = "center";
        topFactorY = 1.5f;
        topSpanX = 2;
        topSpanY = 2;
        topThumbnailKind = "phone_portrait_top";
        topGradientHeight = 0.6f;
        topAlphaStart = 1f;
        topAlphaEnd = 0f;
        topTitleFont = "Roboto-Bold";
        topTitleFontSize = 28;
        topTitleMaxLines = 3;
        topHeadlineFont = "Roboto-Regular";
        topHeadlineFontSize = 23;
        topHeadlineMaxLines = 1;
        teaserThumbnailKind = "phone_portrait_normal";
        teaserGradientHeight = 0.6f;
        teaserAlphaStart = 1f;
        teaserAlphaEnd = 0f;
        teaserTitleFont = "Roboto-Bold";
        teaserTitleFontSize = 17;
        teaserTitleMaxLines = 3;
        teaserHeadlineFont = "Roboto-Regular";
        teaserHeadlineFontSize = 14;
        teaserHeadlineMaxLines = 1;
        if (tablet) {
            multiColumn = true;
            topSpanX = 2;
            topSpanY = 2;
            if (landscape) {
                teaserThumbnailKind = "tablet_landscape_normal";
                topThumbnailKind = "tablet_landscape_top";
            } else {
                teaserThumbnailKind = "tablet_portrait_normal";
                topThumbnailKind = "tablet_portrait_top";
            }
        } else {
            if (landscape) {
                multiColumn = true;
                topSpanX = 2;
                topSpanY = 2;
                teaserThumbnailKind = "phone_landscape_normal";
                topThumbnailKind = "phone_landscape_top";
            } else {
                multiColumn = false;
                topFactorY = 1.5f;
                teaserThumbnailKind = "phone_portrait_normal";
                topThumbnailKind = "phone_portrait_top";
            }
        }
        // Set after the branches for all four cases: arrows only on tablets, indicators only on
        // phones.
        pageArrowsEnabled = tablet;
        pageIndicatorsEnabled = !tablet;
    }

    /**
     * Used by CREATOR; the reads below overwrite every default set first.
     */
    protected ChannelConfig(Parcel in) {
        multiColumn = false;
        teaserWidth = 256;
        teaserHeight = 144;
        pageArrowsEnabled = false;
        pageIndicatorsEnabled = true;
        pageIndicatorAlignment = "center";
        topFactorY = 1.5f;
        topSpanX = 2;
        topSpanY = 2;
        topThumbnailKind = "phone_portrait_top";
        topGradientHeight = 0.6f;
        topAlphaStart = 1f;
        topAlphaEnd = 0f;
        topTitleFont = "Roboto-Bold";
        topTitleFontSize = 28;
        topTitleMaxLines = 3;
        topHeadlineFont = "Roboto-Regular";
        topHeadlineFontSize = 23;
        topHeadlineMaxLines = 1;
        teaserThumbnailKind = "phone_portrait_normal";
        teaserGradientHeight = 0.6f;
        teaserAlphaStart = 1f;
        teaserAlphaEnd = 0f;
        teaserTitleFont = "Roboto-Bold";
        teaserTitleFontSize = 17;
        teaserTitleMaxLines = 3;
        teaserHeadlineFont = "Roboto-Regular";
        teaserHeadlineFontSize = 14;
        teaserHeadlineMaxLines = 1;
        // Booleans travel as a byte, and any non-zero value reads as true. Each read must match
        // the type and position of the corresponding write in writeToParcel, or later fields
        // receive shifted data.
        multiColumn = in.readByte() != 0;
        teaserWidth = in.readInt();
        teaserHeight = in.readInt();
        pageArrowsEnabled = in.readByte() != 0;
        pageIndicatorsEnabled = in.readByte() != 0;
        pageIndicatorAlignment = in.readString();
        topFactorY = in.readFloat();
        topSpanX = in.readInt();
        topSpanY = in.readInt();
        topThumbnailKind = in.readString();
        topGradientHeight = in.readFloat();
        topAlphaStart = in.readFloat();
        topAlphaEnd = in.readFloat();
        topTitleFont = in.readString();
        topTitleFontSize = in.readInt();
        topTitleMaxLines = in.readInt();
        topHeadlineFont = in.readString();
        topHeadlineFontSize = in.readInt();
        topHeadlineMaxLines = in.readInt();
        teaserThumbnailKind = in.readString();
        teaserGradientHeight = in.readFloat();
        teaserAlphaStart = in.readFloat();
        teaserAlphaEnd = in.readFloat();
        teaserTitleFont = in.readString();
        teaserTitleFontSize = in.readInt();
        teaserTitleMaxLines = in.readInt();
        teaserHeadlineFont = in.readString();
        teaserHeadlineFontSize = in.readInt();
        teaserHeadlineMaxLines = in.readInt();
    }

    /**
     * Builds portrait and landscape from the device defaults, then overlays the portrait and
     * landscape objects of the "tablet" or "phone" section. A missing section or orientation keeps
     * its defaults. Content that isn't a JSON object makes the constructor throw; the error is
     * logged, reported for channel_configs.json, and the defaults are returned anyway. For
     * example, {"phone":{"landscape":{"multiColumn":false}}} on a phone yields the default
     * portrait and a landscape with only multiColumn turned off.
     */
    public static ChannelConfigPair parse(String content, boolean tablet, ErrorReporter reporter) {
        ChannelConfig portrait = new ChannelConfig(tablet, false);
        ChannelConfig landscape = new ChannelConfig(tablet, true);
        try {
            JSONObject root = new JSONObject(content).optJSONObject(tablet ? "tablet" : "phone");
            if (root != null) {
                JSONObject portraitConfig = root.optJSONObject("portrait");
                if (portraitConfig != null) {
                    portrait.applyJson(portraitConfig);
                }
                JSONObject landscapeConfig = root.optJSONObject("landscape");
                if (landscapeConfig != null) {
                    landscape.applyJson(landscapeConfig);
                }
            }
        } catch (JSONException e) {
            LOG.warn("Error reading the channel configuration, using default values.", e);
            reporter.report(new ErrorReporter.Error("channel_configs.json", e));
        }
        return new ChannelConfigPair(portrait, landscape);
    }

    /**
     * Returns the same pair that parse produces when no JSON applies, without reading any content.
     */
    public static ChannelConfigPair createDefaults(boolean tablet) {
        ChannelConfig portrait = new ChannelConfig(tablet, false);
        ChannelConfig landscape = new ChannelConfig(tablet, true);
        return new ChannelConfigPair(portrait, landscape);
    }

    /**
     * Overlays one orientation's settings. Each key is optional: when it is absent or can't be
     * converted to the wanted type, the current value stays. Numbers read as double are narrowed
     * to float, and a fractional number for an int key, such as 12.7, becomes 12.
     */
    private void applyJson(JSONObject config) {
        multiColumn = config.optBoolean("multiColumn", multiColumn);
        teaserWidth = config.optInt("teaserWidth", teaserWidth);
        teaserHeight = config.optInt("teaserHeight", teaserHeight);
        pageArrowsEnabled = config.optBoolean("pageArrowsEnabled", pageArrowsEnabled);
        pageIndicatorsEnabled = config.optBoolean("pageIndicatorsEnabled", pageIndicatorsEnabled);
        pageIndicatorAlignment = config.optString("pageIndicatorAlignment", pageIndicatorAlignment);
        // Teaser styling sits under types, with nested gradient, title and headline objects; a
        // missing object at any level leaves that group's values unchanged.
        JSONObject types = config.optJSONObject("types");
        if (types != null) {
            JSONObject topTeaser = types.optJSONObject("topTeaser");
            if (topTeaser != null) {
                topFactorY = (float) topTeaser.optDouble("factorY", topFactorY);
                topSpanX = topTeaser.optInt("spanX", topSpanX);
                topSpanY = topTeaser.optInt("spanY", topSpanY);
                topThumbnailKind = topTeaser.optString("thumbnailKind", topThumbnailKind);
                JSONObject topGradient = topTeaser.optJSONObject("gradient");
                if (topGradient != null) {
                    topGradientHeight = (float) topGradient.optDouble("height", topGradientHeight);
                    topAlphaStart = (float) topGradient.optDouble("alphaStart", topAlphaStart);
                    topAlphaEnd = (float) topGradient.optDouble("alphaEnd", topAlphaEnd);
                }
                JSONObject topTitle = topTeaser.optJSONObject("title");
                if (topTitle != null) {
                    topTitleFont = topTitle.optString("font", topTitleFont);
                    topTitleFontSize = topTitle.optInt("fontSize", topTitleFontSize);
                    topTitleMaxLines = topTitle.optInt("maxLines", topTitleMaxLines);
                }
                JSONObject topHeadline = topTeaser.optJSONObject("headline");
                if (topHeadline != null) {
                    topHeadlineFont = topHeadline.optString("font", topHeadlineFont);
                    topHeadlineFontSize = topHeadline.optInt("fontSize", topHeadlineFontSize);
                    topHeadlineMaxLines = topHeadline.optInt("maxLines", topHeadlineMaxLines);
                }
            }
            JSONObject teaser = types.optJSONObject("teaser");
            if (teaser != null) {
                teaserThumbnailKind = teaser.optString("thumbnailKind", teaserThumbnailKind);
                JSONObject teaserGradient = teaser.optJSONObject("gradient");
                if (teaserGradient != null) {
                    teaserGradientHeight = (float) teaserGradient.optDouble("height", teaserGradientHeight);
                    teaserAlphaStart = (float) teaserGradient.optDouble("alphaStart", teaserAlphaStart);
                    teaserAlphaEnd = (float) teaserGradient.optDouble("alphaEnd", teaserAlphaEnd);
                }
                JSONObject teaserTitle = teaser.optJSONObject("title");
                if (teaserTitle != null) {
                    teaserTitleFont = teaserTitle.optString("font", teaserTitleFont);
                    teaserTitleFontSize = teaserTitle.optInt("fontSize", teaserTitleFontSize);
                    teaserTitleMaxLines = teaserTitle.optInt("maxLines", teaserTitleMaxLines);
                }
                JSONObject teaserHeadline = teaser.optJSONObject("headline");
                if (teaserHeadline != null) {
                    teaserHeadlineFont = teaserHeadline.optString("font", teaserHeadlineFont);
                    teaserHeadlineFontSize = teaserHeadline.optInt("fontSize", teaserHeadlineFontSize);
                    teaserHeadlineMaxLines = teaserHeadline.optInt("maxLines", teaserHeadlineMaxLines);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 29 fields. The Parcel constructor reads them back in exactly this order, so
        // adding, removing or reordering a field means changing both.
        dest.writeByte((byte) (multiColumn ? 1 : 0));
        dest.writeInt(teaserWidth);
        dest.writeInt(teaserHeight);
        dest.writeByte((byte) (pageArrowsEnabled ? 1 : 0));
        dest.writeByte((byte) (pageIndicatorsEnabled ? 1 : 0));
        dest.writeString(pageIndicatorAlignment);
        dest.writeFloat(topFactorY);
        dest.writeInt(topSpanX);
        dest.writeInt(topSpanY);
        dest.writeString(topThumbnailKind);
        dest.writeFloat(topGradientHeight);
        dest.writeFloat(topAlphaStart);
        dest.writeFloat(topAlphaEnd);
        dest.writeString(topTitleFont);
        dest.writeInt(topTitleFontSize);
        dest.writeInt(topTitleMaxLines);
        dest.writeString(topHeadlineFont);
        dest.writeInt(topHeadlineFontSize);
        dest.writeInt(topHeadlineMaxLines);
        dest.writeString(teaserThumbnailKind);
        dest.writeFloat(teaserGradientHeight);
        dest.writeFloat(teaserAlphaStart);
        dest.writeFloat(teaserAlphaEnd);
        dest.writeString(teaserTitleFont);
        dest.writeInt(teaserTitleFontSize);
        dest.writeInt(teaserTitleMaxLines);
        dest.writeString(teaserHeadlineFont);
        dest.writeInt(teaserHeadlineFontSize);
        dest.writeInt(teaserHeadlineMaxLines);
    }

    /**
     * Parcelable requires this to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Creator<ChannelConfig> CREATOR = new Creator<ChannelConfig>() {
        @Override
        public ChannelConfig createFromParcel(Parcel source) {
            return new ChannelConfig(source);
        }

        @Override
        public ChannelConfig[] newArray(int size) {
            return new ChannelConfig[size];
        }
    };
}
