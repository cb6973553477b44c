/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore (pdfium-android 1.9.0, package com.shockwave.pdfium), whose native
 * libraries can't load on the JVM under Robolectric. It keeps the members PdfPageRenderer calls, with the library's
 * signatures: open a document from a file descriptor, open and count pages, give a page's size in points, render a
 * page into a Bitmap, close the document.
 * What it reads: the page objects (/Type /Page) and their /MediaBox [x0 y0 x1 y1] (a page without one takes the
 * first box of the file, as the page tree inherits it; a file without any takes A4). What it draws: the page's
 * paper, white, at the place and size the caller asks for; it does not rasterise the page's content streams.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private static final RectF A4 = new RectF(0, 0, 595, 842);

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        final String text = new String(readAll(fd), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File is not a PDF document");
        }
        final List<RectF> boxes = new ArrayList<>();
        RectF firstBox = null;
        final Matcher page = PAGE.matcher(text);
        final List<Integer> pageStarts = new ArrayList<>();
        while (page.find()) {
            pageStarts.add(page.start());
        }
        final Matcher anyBox = MEDIA_BOX.matcher(text);
        if (anyBox.find()) {
            firstBox = toRect(anyBox);
        }
        for (int start : pageStarts) {
            // a page's dictionary reaches from the object start before /Type to its end marker
            final int objStart = Math.max(text.lastIndexOf(" obj", start), 0);
            int objEnd = text.indexOf("endobj", start);
            if (objEnd < 0) {
                objEnd = text.length();
            }
            final Matcher box = MEDIA_BOX.matcher(text.substring(objStart, objEnd));
            if (box.find()) {
                boxes.add(toRect(box));
            } else {
                boxes.add(firstBox != null ? firstBox : A4);
            }
        }
        if (boxes.isEmpty()) {
            throw new IOException("PDF document has no pages");
        }
        return new PdfDocument(boxes, fd);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageBoxes.size();
    }

    /**
     * @return a handle for the page, or -1 when the document has no page at that index
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        if (doc.closed || pageIndex < 0 || pageIndex >= doc.pageBoxes.size()) {
            return -1;
        }
        doc.openedPages.add(pageIndex);
        return pageIndex + 1L;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(box(doc, index).width());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(box(doc, index).height());
    }

    /**
     * Draws page {@code pageIndex}, scaled to {@code drawSizeX} x {@code drawSizeY} pixels with its top left corner
     * at ({@code startX}, {@code startY}) of the bitmap; the parts outside the bitmap are cut off.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        if (!doc.openedPages.contains(pageIndex)) {
            throw new IllegalStateException("Page " + pageIndex + " is not open");
        }
        final int left = Math.max(0, startX);
        final int top = Math.max(0, startY);
        final int right = Math.min(bitmap.getWidth(), startX + drawSizeX);
        final int bottom = Math.min(bitmap.getHeight(), startY + drawSizeY);
        if (right <= left || bottom <= top) {
            return;
        }
        final int width = right - left;
        final int[] row = new int[width];
        java.util.Arrays.fill(row, Color.WHITE);
        for (int y = top; y < bottom; y++) {
            bitmap.setPixels(row, 0, width, left, y, width, 1);
        }
    }

    public void closeDocument(PdfDocument doc) {
        doc.openedPages.clear();
        doc.closed = true;
        if (doc.descriptor != null) {
            try {
                doc.descriptor.close();
            } catch (IOException | RuntimeException e) {
                // as the library: closing is best effort (on the JVM the descriptor's file may refuse to close)
            }
            doc.descriptor = null;
        }
    }

    private static RectF box(PdfDocument doc, int index) {
        if (index < 0 || index >= doc.pageBoxes.size()) {
            throw new IndexOutOfBoundsException("No page " + index);
        }
        return doc.pageBoxes.get(index);
    }

    private static RectF toRect(Matcher m) {
        final float x0 = Float.parseFloat(m.group(1));
        final float y0 = Float.parseFloat(m.group(2));
        final float x1 = Float.parseFloat(m.group(3));
        final float y1 = Float.parseFloat(m.group(4));
        return new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
    }

    private static byte[] readAll(ParcelFileDescriptor fd) throws IOException {
        // the descriptor stays owned by the caller, who closes it
        final InputStream in = new FileInputStream(fd.getFileDescriptor());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
