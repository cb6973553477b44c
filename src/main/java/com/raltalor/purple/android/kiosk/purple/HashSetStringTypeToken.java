/*
 * Captures the generic type HashSet<String> so that Gson can read JSON into a set of strings.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

public class HashSetStringTypeToken extends TypeToken<HashSet<String>> {

}
