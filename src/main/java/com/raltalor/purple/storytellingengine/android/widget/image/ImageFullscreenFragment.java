/*
 * Shows one image full screen in a zoomable PhotoView. newInstance stores only the engine config
 * id and the image URL in the argument bundle. onCreate reads them back and resolves the engine
 * from the id through StorytellingEngineManager. onViewCreated then loads the drawable with that
 * engine's "bitmapLoadingService" ImageLoader and hands it to the view, so the engine must still
 * be registered under that id when the fragment is created.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.ResourceIds;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.fragment.ContentFragment;
import com.raltalor.purple.storytellingengine.android.graphics.ImageLoader;

/**
 * Fragment which displays a fullscreen pannable/zoomable image.
 */
public class ImageFullscreenFragment extends ContentFragment {

    /**
     * Engine resolved in onCreate; its attribute map supplies the image loader that onViewCreated
     * uses.
     */
    private StorytellingEngine componentRegistry;

    private String imageUrl;

    /**
     * Only the config id and the URL go into the arguments; the key strings must match the ones
     * read in onCreate.
     */
    public static ImageFullscreenFragment newInstance(EngineConfig engineConfig, ImageWidgetModel widget) {
        final ImageFullscreenFragment fragment = new ImageFullscreenFragment();

        final Bundle args = new Bundle();
        args.putString("ARGUMENT_CONFIG_IDENTIFIER", engineConfig.getId());
        args.putString("ARGUMENT_IMAGE_URL", widget.getImageUrl());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        final String identifier = arguments.getString("ARGUMENT_CONFIG_IDENTIFIER");
        componentRegistry = StorytellingEngineManager.getInstance(getActivity()).getEngine(identifier);

        imageUrl = arguments.getString("ARGUMENT_IMAGE_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragment_fullscreen_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PhotoView imageView = (PhotoView) view.findViewById(ResourceIds.ControlIds.fullscreen_imageview);
        final ImageLoader imageLoader = (ImageLoader) componentRegistry.getAttribute("bitmapLoadingService");
        // loadDrawable returns the drawable directly, so the image is loaded on the calling thread
        // at the loader's own size, unlike the widget's scaled background load.
        final Drawable imageDrawable = imageLoader.loadDrawable(imageUrl);

        imageView.setImageDrawable(imageDrawable);
        // The scale type is set on the PhotoView's attacher, which handles zooming, so the image
        // first fits inside the view with its aspect ratio kept.
        imageView.getAttacher().setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
