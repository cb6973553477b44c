/*
 * Context helpers: one finds the activity behind a wrapped context, the other reads a dimension
 * from the theme as whole pixels.
 */
package com.raltalor.purple.android.commons.f;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ContextUtils {

	/**
	 * Unwraps the given context until an activity is found.
	 */
	public static Activity getActivityContext(Context receiver$0) {
		// Follows getBaseContext down the wrapper chain; a chain that ends in a non-wrapper
		// without reaching an activity throws.
		for (Context context = receiver$0; ; context = (((ContextWrapper) context).getBaseContext())) {
	        if (context instanceof Activity) {
	            return (Activity) context;
	        }
	        if (!(context instanceof ContextWrapper)) {
	            throw new IllegalArgumentException("Not an activity context");
	        }
	    }
	}

	public static int resolveDimensionAttr(final Context receiver$0, final int attr) {
		TypedValue typedValue = new TypedValue();
	    receiver$0.getTheme().resolveAttribute(attr, typedValue, true);
	    DisplayMetrics displayMetrics = receiver$0.getResources().getDisplayMetrics();
	    // getDimension converts the attribute's unit to pixels for this display, and the cast
	    // truncates, so 10.7 becomes 10.
	    return (int)typedValue.getDimension(displayMetrics);
	}
}
