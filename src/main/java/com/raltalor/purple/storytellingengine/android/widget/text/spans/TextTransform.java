package com.raltalor.purple.storytellingengine.android.widget.text.spans;

/**
 * A CSS {@code text-transform}: it changes the characters of the text it covers instead of being set as a span.
 * The transformed text must keep its length.
 */
public interface TextTransform {

    CharSequence transform(CharSequence text);
}
