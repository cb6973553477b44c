/*
 * Turns a font file path into a Typeface, signalling read failures with IOException.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import android.graphics.Typeface;

import java.io.IOException;

public interface FontResolver {

	Typeface loadTypeface(String path) throws IOException;
}
