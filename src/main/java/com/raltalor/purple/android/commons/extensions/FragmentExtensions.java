package com.raltalor.purple.android.commons.extensions;

import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Extensions of fragments.
 */
public final class FragmentExtensions {

    private FragmentExtensions() {
    }

    /**
     * @return the image loader (Glide's requests) bound to the fragment's lifecycle: loads stop with the fragment
     */
    public static RequestManager imageLoader(final Fragment fragment) {
        return Glide.with(fragment);
    }
}
