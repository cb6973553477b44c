/*
 * Single stateless BiFunction that joins two strings with one newline, for example "A" and "B"
 * into "A\nB"; StringBuilder writes a null input as "null".
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import io.reactivex.functions.BiFunction;

final class TextJoiner<T1, T2, R> implements BiFunction<String, String, String> {
    public static final TextJoiner instance = new TextJoiner();

    TextJoiner() {
    }

    @Override
    public final String apply(String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append("\n");
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }
}
