/*
 * Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android, whose native libraries can't load on the JVM
 * under Robolectric). An open PDF file as PdfiumCore reads it: the page count and the size of each page in points
 * (1/72 inch), taken from the pages' MediaBox entries, the pages opened so far and the file descriptor, which
 * closing the document closes (as the library does).
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PdfDocument {

    final List<RectF> pageBoxes;

    ParcelFileDescriptor descriptor;

    final Set<Integer> openedPages = new HashSet<>();

    boolean closed;

    PdfDocument(List<RectF> pageBoxes, ParcelFileDescriptor descriptor) {
        this.pageBoxes = pageBoxes;
        this.descriptor = descriptor;
    }
}
