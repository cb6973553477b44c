/*
 * RxJava Function that reads an entire File as UTF-8, and @Throws exposes IOException to Java
 * callers.
 */
package com.raltalor.purple.android.app.purple.feedback

import io.reactivex.functions.Function
import java.io.File
import java.io.IOException

internal object FileTextReaderBackup : Function<File, String> {
    @Throws(IOException::class)
    override fun apply(file: File): String = file.readText(Charsets.UTF_8)
}
