package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import java.util.Locale;

/**
 * CSS {@code text-transform: uppercase}.
 */
public class UppercaseTransform implements TextTransform {

    @Override
    public CharSequence transform(CharSequence text) {
        return text.toString().toUpperCase(Locale.getDefault());
    }
}
