/*
 * Consumer that looks up the share button inside the given view on every value and sets its
 * opacity from the boolean.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;

import io.reactivex.functions.Consumer;

final class ShareButtonUpdater<T> implements Consumer<Boolean> {
    final View itemView;

    ShareButtonUpdater(View view) {
        this.itemView = view;
    }

    @Override
    public final void accept(Boolean bool) {
        TextView textView = (TextView) this.itemView.findViewById(AppResources.ViewIds.btn_share);
        // True gives full opacity and false dims the button to 0.6; only the alpha changes, not
        // whether the button can be clicked.
        textView.setAlpha(bool.booleanValue() ? 1.0f : 0.6f);
    }
}
