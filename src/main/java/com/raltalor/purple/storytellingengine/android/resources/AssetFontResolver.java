/*
 * Loads typefaces from the app's bundled assets through the AssetManager given at construction,
 * with paths relative to the assets root.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;

public class AssetFontResolver implements FontResolver {

	private final AssetManager assets;

	public AssetFontResolver(final AssetManager assets) {
		this.assets = assets;
	}

	@Override
    public Typeface loadTypeface(final String path) throws IOException {
		return Typeface.createFromAsset(assets, path);
	}

}
