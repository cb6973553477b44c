package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads a page document ({@code .stxml}) into its widget tree. The document is XML whose root element is the
 * page's stage:
 * <pre>
 * &lt;stage id="page" width="768" height="1024" version="1.3.0"&gt;
 *   &lt;scene id="intro" duration="3"&gt; …widgets… &lt;actions name="swipe_left"&gt;&lt;jumpToNextScene/&gt;&lt;/actions&gt; &lt;/scene&gt;
 *   &lt;scene id="main"&gt; … &lt;/scene&gt;
 *   &lt;transition type="fade" duration="0.5"/&gt;
 * &lt;/stage&gt;
 * </pre>
 * The elements of an action group ({@code tap}, {@code enter}, {@code exit}, {@code swipe_left} ...), each read by
 * its parser in {@code parser/action}: {@code jumpToScene}, {@code jumpToNextScene}, {@code jumpToPreviousScene},
 * {@code openReference}, {@code playAudio}, {@code pauseAudio}, {@code stopAudio}, {@code rewindAudio},
 * {@code openFile}, {@code openUrl}, {@code flag}, {@code togglePopup}, {@code hidePopup} and {@code animation}
 * (with {@code keyframe} children). Like the widget elements, their names are inferred from the models.
 */
public class DocumentLoader {

    private final StorytellingEngine engine;

    public DocumentLoader(final StorytellingEngine engine) {
        this.engine = engine;
    }

    /**
     * Reads the document at the path of the engine's content provider.
     *
     * @throws IOException when the file cannot be read or is no page document
     */
    public Stage load(final String path) throws IOException {
        try (InputStream input = engine.getConfig().getContentProvider().openStream(path)) {
            return load(input);
        }
    }

    public Stage load(final InputStream input) throws IOException {
        final Document document;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(input);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Not a page document: " + e.getMessage(), e);
        }
        final Element root = document.getDocumentElement();
        if (root == null || !"stage".equals(root.getNodeName())) {
            throw new IOException("The root element of a page document must be a stage, found "
                    + (root != null ? root.getNodeName() : "nothing"));
        }
        final WidgetContext context = new WidgetContext(engine);
        final STWidget widget = context.getParserHelper().buildWidget(root, null);
        if (!(widget instanceof Stage)) {
            throw new IOException("The stage of the page document could not be read");
        }
        if (widget.getWidgetId() == null) {
            widget.setId("stage");
        }
        return WidgetTree.attachPdfWidgets((Stage) widget);
    }
}
