package com.raltalor.purple.storytellingengine.android.widget.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A PDF page of a page document: rendered in tiles through the PDF library (its stand-in here) and cached as a
 * thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfWidgetTest {

    /** One page of 200 x 100 points. */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private static String page(String contentUrl) {
        return "<stage id=\"page\" width=\"400\" height=\"200\" version=\"1.3.0\">"
                + "<scene id=\"main\" width=\"400\" height=\"200\">"
                + "<pdf id=\"pdf-1\" x=\"0\" y=\"0\" width=\"400\" height=\"200\" contentURL=\"" + contentUrl + "\""
                + " generateThumbnail=\"true\"/>"
                + "</scene></stage>";
    }

    private static PdfPageRenderer rendererOf(PdfView view) throws Exception {
        Field field = PdfView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (PdfPageRenderer) field.get(view);
    }

    private PdfView showPage(String id, String contentUrl) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id, page(contentUrl));
        PdfView view = PageHarness.find(engine.getView(), PdfView.class);
        assertNotNull("the page shows the pdf widget", view);
        return view;
    }

    @Test
    public void thePdfPageIsRenderedInTilesOfThePageAndItsThumbnailIsCached() throws Exception {
        Files.write(new File(folder.getRoot(), "doc.pdf").toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        PdfView view = showPage("pdf-page", "doc.pdf");
        assertEquals("doc.pdf", view.getModel().getSourcePath());

        PdfPageRenderer renderer = rendererOf(view);
        view.startRendering();
        PageHarness.await("the page size", () -> renderer.ready);
        assertEquals(200f, renderer.pageWidth, 0f);
        assertEquals(100f, renderer.pageHeight, 0f);

        Bitmap screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        PageHarness.await("the tiles", () -> {
            view.draw(new Canvas(screen));
            return !renderer.tileCache.isEmpty();
        });
        PdfPageRenderer.PageTile tile = renderer.tileCache.get(0);
        assertNotNull(tile);
        // the page's paper where the page lies, nothing outside it
        assertEquals(Color.WHITE, tile.bitmap.getPixel(0, 0));

        File thumbnail = new File(folder.getRoot(), "__cached__/pdf_thumbs/doc.png");
        assertTrue("thumbnail cached at " + thumbnail, thumbnail.isFile() && thumbnail.length() > 0);
    }

    @Test
    public void aMissingPdfLeavesThePageWithoutTilesAndTapsPassThrough() throws Exception {
        PdfView view = showPage("pdf-missing", "missing.pdf");
        PdfPageRenderer renderer = rendererOf(view);
        view.startRendering();
        PageHarness.await("the failed load to finish", () -> renderer.thumbnailTask == null);
        assertFalse(renderer.ready);
        assertTrue(renderer.tileCache.isEmpty());
        assertTrue(renderer.needsRender(new android.graphics.Rect(0, 0, 10, 10)));
    }
}
