package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.util.UrlUtils;

/**
 * An {@link ActionsWidget} that shows a file of the bundle (a PDF page, ...): it keeps the content URL of the page
 * document and the background colour drawn behind the content.
 */
public abstract class LabeledActionsWidget extends ActionsWidget {

    private String contentUrl;

    private ColorValue backgroundColor;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(final String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * @return the path of the content inside the bundle: the content URL without its scheme, or null
     */
    public String getSourcePath() {
        return contentUrl != null ? UrlUtils.stripScheme(contentUrl) : null;
    }

    /**
     * @return the background colour of the document, or null when the page document sets none
     */
    public ColorValue getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(final String color) {
        this.backgroundColor = color != null ? new ColorValue(color) : null;
    }

    /**
     * A colour as the page document writes it ({@code #rrggbb}, {@code #aarrggbb}, ...), parsed by the view that
     * draws it.
     */
    public static final class ColorValue {

        private final String value;

        public ColorValue(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
