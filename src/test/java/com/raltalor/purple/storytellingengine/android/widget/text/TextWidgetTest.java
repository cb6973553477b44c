package com.raltalor.purple.storytellingengine.android.widget.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.bluejamesbond.text.style.CenterSpan;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.LinkClickableSpan;

import java.io.File;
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
 * A text frame of a page document: its markup and the bundle's {@code text.css} become the styled text the reader
 * sees, and its links hand their actions to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    private final PageHarness.ActionRecorder recorder = new PageHarness.ActionRecorder();

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private static String escape(String markup) {
        return markup.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Spanned showText(String id, boolean selectable, String css, String markup) throws Exception {
        Files.write(new File(folder.getRoot(), "text.css").toPath(), css.getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id,
                "<stage id=\"page\" width=\"400\" height=\"300\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"300\">"
                        + "<textFrame id=\"t1\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" content=\""
                        + escape(markup) + "\"/>"
                        + "</scene></stage>", recorder, builder -> builder.setSelectionEnabled(selectable), () -> { });
        StorytellingTextView view = PageHarness.find(engine.getView(), StorytellingTextView.class);
        assertNotNull("the page shows the text frame", view);
        PageHarness.await("the text", () -> view.getText() != null && view.getText().length() > 0);
        assertTrue(view.getText() instanceof Spanned);
        return (Spanned) view.getText();
    }

    private static <T> T spanAt(Spanned text, String part, Class<T> type) {
        int start = text.toString().indexOf(part);
        assertTrue("'" + part + "' in '" + text + "'", start >= 0);
        T[] spans = text.getSpans(start, start + part.length(), type);
        assertTrue("a " + type.getSimpleName() + " on '" + part + "'", spans.length > 0);
        return spans[0];
    }

    @Test
    public void theMarkupAndTheStyleSheetBecomeTheSpansOfTheParagraph() throws Exception {
        Spanned text = showText("text-styles", true,
                "p.lead { color: #ff0000; text-align: center; text-transform: uppercase; }\n"
                        + ".note { text-decoration: underline; }",
                "<p class=\"lead\">Hello <b>bold</b> words</p><p class=\"note\">small print</p>");

        assertEquals("HELLO BOLD WORDS\nsmall print\n", text.toString());
        assertEquals(0xFFFF0000, spanAt(text, "HELLO", ForegroundColorSpan.class).getForegroundColor());
        assertEquals(Typeface.BOLD, spanAt(text, "BOLD", StyleSpan.class).getStyle());
        spanAt(text, "HELLO", CenterSpan.class);
        spanAt(text, "small print", UnderlineSpan.class);
    }

    @Test
    public void aLinkOfTheTextHandsItsActionToTheApp() throws Exception {
        Spanned text = showText("text-link", true, "", "<p>Read <a href=\"pkapp://action/more\">more</a></p>");

        spanAt(text, "more", LinkClickableSpan.class).onClick(null);
        PageHarness.await("the action", () -> !recorder.actions.isEmpty());
        assertEquals("pkapp://action/more", ((ValueAction) recorder.actions.get(0)).getValue());
    }
}
