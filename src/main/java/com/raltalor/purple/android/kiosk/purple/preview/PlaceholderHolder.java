package com.raltalor.purple.android.kiosk.purple.preview;

import android.view.View;

/**
 * The first cell of the issue preview's list: an empty space behind the info view (cover, title, buttons),
 * so that the pages scroll in from under it. It shows no model; a tap on it goes through to the screen behind,
 * which closes the preview.
 */
public class PlaceholderHolder extends PreviewViewHolder<Object> {

    public PlaceholderHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Object model) {
        itemView.setClickable(false);
        itemView.setOnClickListener(null);
    }
}
