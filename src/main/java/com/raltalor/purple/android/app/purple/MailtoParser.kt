package com.raltalor.purple.android.app.purple;

import android.net.Uri;
import com.google.common.base.Splitter;

class MailtoParser constructor(private val mailtoUri: Uri) {

    private val headers: Map<String, String> by lazy {
        splitToMap(mailtoUri.encodedQuery, "&", "=")
    }

    fun to(): String? = mailtoUri.schemeSpecificPart.substringBefore("?")

    fun cc(): String? = headers["cc"].uriDecode()

    fun bcc(): String? = headers["bcc"].uriDecode()

    fun subject(): String? = headers["subject"].uriDecode()

    fun body(): String? = headers["body"].uriDecode()

    private fun String?.uriDecode(): String? {
        return Uri.decode(this)
    }

    private fun splitToMap(text: String?, separator: String, valueSeparator: String): Map<String, String> {
        if (text.isNullOrEmpty()) {
            return emptyMap()
        }

        // Guava's map splitter throws IllegalArgumentException on a repeated key or on an entry
        // without an equals sign.
        val splitter = Splitter.on(separator).withKeyValueSeparator(valueSeparator)
        return splitter.split(text)
    }

}
