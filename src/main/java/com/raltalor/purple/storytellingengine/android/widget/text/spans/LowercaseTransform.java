package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import java.util.Locale;

/**
 * CSS {@code text-transform: lowercase}.
 */
public class LowercaseTransform implements TextTransform {

    @Override
    public CharSequence transform(CharSequence text) {
        return text.toString().toLowerCase(Locale.getDefault());
    }
}
