/*
 * Recycles the bitmap captured at construction when this RxJava action runs, freeing its pixel
 * memory.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.graphics.Bitmap;
import io.reactivex.functions.Action;

final class BitmapRecycler implements Action {
    final Bitmap bitmap;

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        // A null bitmap makes run do nothing.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    BitmapRecycler(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
