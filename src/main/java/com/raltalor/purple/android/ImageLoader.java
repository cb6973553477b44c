package com.raltalor.purple.android;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * The app's entry to Glide (the name the app gives Glide's generated request API): image requests for a view, with
 * the request options the app's views use.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * @return the image requests of the view's lifecycle (its fragment or activity)
     */
    public static Requests with(final View view) {
        return new Requests(Glide.with(view));
    }

    public static final class Requests {
        private final RequestManager requestManager;

        Requests(final RequestManager requestManager) {
            this.requestManager = requestManager;
        }

        /**
         * @return a request for the image file at the path (null fails the request)
         */
        public Request<android.graphics.drawable.Drawable> load(final String path) {
            return new Request<>(requestManager.load(path));
        }
    }

    public static final class Request<T> {
        private RequestBuilder<T> builder;

        Request(final RequestBuilder<T> builder) {
            this.builder = builder;
        }

        /** Scales the image to fill the view and crops what is outside. */
        public Request<T> centerCrop() {
            builder = builder.apply(RequestOptions.centerCropTransform());
            return this;
        }

        /** Tells the listener when the image is shown or could not be loaded. */
        public Request<T> listener(final RequestListener<T> listener) {
            builder = builder.listener(listener);
            return this;
        }

        public ViewTarget<ImageView, T> into(final ImageView view) {
            return builder.into(view);
        }
    }
}
