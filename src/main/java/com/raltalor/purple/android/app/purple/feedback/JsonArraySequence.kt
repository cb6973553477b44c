/*
 * Lets a JSONArray of strings be iterated lazily as a Kotlin Sequence, reading each element by
 * index only when asked.
 */
package com.raltalor.purple.android.app.purple.feedback

import org.json.JSONArray

fun JSONArray.asSequence(): Sequence<String> {
    return object : Sequence<String> {
        override fun iterator(): Iterator<String> {
            return object : Iterator<String> {

                /**
                 * Length is read once per iterator, and an empty array gives the range 0..-1, so
                 * hasNext is false at once.
                 */
                private val indexIterator = (0..this@asSequence.length() - 1).iterator()

                /**
                 * Any element that is not a String throws ClassCastException.
                 */
                override fun next(): String = this@asSequence.get(indexIterator.next()) as String

                override fun hasNext(): Boolean = indexIterator.hasNext()
            }
        }
    }
}
