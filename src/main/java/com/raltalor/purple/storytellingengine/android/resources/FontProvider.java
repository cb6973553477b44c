/*
 * Looks up a Typeface for the given font name or path.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import android.graphics.Typeface;

public interface FontProvider {

	Typeface getTypeface(String path);

}
