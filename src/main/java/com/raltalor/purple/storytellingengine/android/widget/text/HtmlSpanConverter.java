/*
 * Converts an HTML-like markup fragment into an Android Spanned. The fragment is parsed as XML and
 * the loader's style sheet is matched against the DOM. A depth-first walk then appends text to one
 * SpannableStringBuilder while recording span ranges in a list. Spans are attached only after the
 * walk, because text transforms rewrite characters in place and paragraph spans are trimmed once
 * the full text is known. Two stacks are threaded through the recursive calls: open list tag names
 * and the running number of each open ordered list. XML parse failures are logged and leave the
 * result empty.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.bluejamesbond.text.style.CenterSpan;
import com.bluejamesbond.text.style.JustifiedSpan;
import com.bluejamesbond.text.style.LeftSpan;
import com.bluejamesbond.text.style.RightSpan;
import com.bluejamesbond.text.style.TextAlignmentSpan;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.resources.FontProvider;
import com.raltalor.purple.storytellingengine.android.resources.StyleSheetLoader;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.AnchorSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.CustomTypefaceSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.LetterSpacingSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.LineHeightPxSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.LinkClickableSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.LowercaseTransform;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.ProportionalLineHeightSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.TextScaleSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.TextTransform;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.UppercaseTransform;

import cz.vutbr.web.css.NodeData;
import cz.vutbr.web.css.TermList;
import cz.vutbr.web.css.TermString;
import cz.vutbr.web.domassign.Analyzer;
import cz.vutbr.web.domassign.StyleMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HtmlSpanConverter implements TextConverter {

    private static final Logger LOG = LoggerFactory.getLogger(HtmlSpanConverter.class);

    /**
     * Relative text sizes for h1 through h6, indexed by heading level minus one.
     */
    private static final float[] HEADING_SCALES = new float[]{1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};

    /**
     * Used as the gap of the bullet attached to a top-level unordered item and as the base of the
     * nested bullet gap calculation.
     */
    private static final int BULLET_RADIUS = 10;

    /**
     * Extra leading margin, in pixels, per list nesting level.
     */
    private static final int NESTED_MARGIN = 20;

    /**
     * Handed to each LinkClickableSpan built for an href.
     */
    private final StorytellingEngine engine;

    /**
     * Resolves CSS font-family names to typefaces; a null result makes parseStyles try the next
     * name.
     */
    private final FontProvider fontProvider;

    private final StyleSheetLoader styleSheetLoader;

    /**
     * Read once at construction; when set, named anchors get a visible background highlight.
     */
    private final boolean debugEnabled;

    public HtmlSpanConverter(StorytellingEngine engine, FontProvider fontProvider, StyleSheetLoader styleSheetLoader, EngineConfig config) {
        this.engine = engine;
        this.fontProvider = fontProvider;
        this.styleSheetLoader = styleSheetLoader;
        debugEnabled = config.isDebugEnabled();
    }

    /**
     * convert html to span
     *
     * @param html
     * @return {@code SpannableStringBuilder}
     */
    @Override
    public Spanned convert(String html) {
        // Everything is appended to this one builder, and it is returned even when XML parsing
        // fails, so malformed markup gives empty text rather than an exception.
        final SpannableStringBuilder spanString = new SpannableStringBuilder();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // XML needs a single root, so the fragment is wrapped; this lets input with bare text
            // and several top-level tags, such as "a <b>b</b> c", parse. The wrapper element
            // matches no tag branch in appendElement, though CSS rules can still style it.
            html = "<text>".concat(html).concat("</text>");
            InputSource is = new InputSource(new StringReader(html));
            Document doc = db.parse(is);
            // Matches the style sheet against the whole document for the screen medium with
            // inheritance on; appendElement looks up each element in this map.
            final StyleMap map = new Analyzer(styleSheetLoader.getStyleSheet()).evaluateDOM(doc, "screen", true);

            // parents holds the names of currently open ul/ol elements, and indexes holds the next
            // number of each open ol; appendElement pushes before an element's children and pops
            // after them.
            final Stack<String> parents = new Stack<>();
            final Stack<Integer> indexes = new Stack<>();
            final List<SpanEntry> spans = new ArrayList<>();

            NodeList children = doc.getChildNodes();
            for (int i = 0, length = children.getLength(); i < length; i++) {
                appendNode(children.item(i), map, spanString, spans, parents, indexes);
            }

            // Entries are added when an element closes, so children come before their parents;
            // walking backwards attaches outer spans first and runs outer text transforms before
            // inner ones, letting the innermost transform win. For an uppercase element around a
            // lowercase one holding "Ab", the outer pass gives "AB" and the inner pass then gives
            // "ab".
            for (int i = spans.size() - 1; i >= 0; i--) {
                SpanEntry entry = spans.get(i);
                int start = entry.getStart();
                int end = entry.getEnd();

                // Empty elements such as a bare <b/> produce start == end and are not attached.
                if (start == end) {
                    LOG.debug("Ignore span with zero length: {}", entry);
                    continue;
                }

                if (entry.getSpan() instanceof TextTransform) {
                    TextTransform textTransform = (TextTransform) entry.getSpan();
                    CharSequence original = spanString.subSequence(start, end);
                    CharSequence converted = textTransform.transform(original);
                    // A transform may only swap characters one for one, because every other entry
                    // holds fixed offsets into the built text; a length change would shift them,
                    // so such a transform is dropped with a warning.
                    if ((end - start == converted.length())) {
                        spanString.replace(start, end, converted);
                    } else {
                        LOG.warn("Cannot modify text length with text transformation: {}", entry);
                    }
                    // Transforms change the text only and are never attached as spans.
                    continue;
                }

                spanString.setSpan(entry.getSpan(), start, end, entry.getFlags());
            }
            spans.clear();

            // paragraph spans (except alignment and line height) must not cover
            // a trailing empty line; empty ones are removed
            Object[] sps = spanString.getSpans(0, spanString.length(), ParagraphStyle.class);
            for (int i = 0; i < sps.length; i++) {
                // Alignment and line-height spans keep the range and flags they were first given.
                if (sps[i] instanceof AlignmentSpan) {
                    continue;
                }
                if (sps[i] instanceof ProportionalLineHeightSpan) {
                    continue;
                }
                if (sps[i] instanceof LineHeightPxSpan) {
                    continue;
                }

                int start = spanString.getSpanStart(sps[i]);
                int end = spanString.getSpanEnd(sps[i]);
                // Only one trailing character is removed: a span over "Hi\n\n" from 0 to 4 ends at
                // 3. A span from 5 to 6 covering a newline that follows another newline at 4
                // shrinks to 5 to 5 and is removed.
                int endm2 = end - 2;
                if (endm2 >= 0) {

                    // span ends with an empty line: leave it out
                    if (spanString.charAt(end - 1) == '\n'
                        && spanString.charAt(endm2) == '\n') {
                        end--;
                    }
                }

                if (end == start) {
                    spanString.removeSpan(sps[i]);
                } else {
                    // Surviving spans are re-set with SPAN_PARAGRAPH, replacing the exclusive
                    // flags they were first attached with.
                    spanString.setSpan(sps[i], start, end,
                        Spanned.SPAN_PARAGRAPH);
                }
            }

        } catch (ParserConfigurationException e) {
            // All three can only come from building the parser or parsing, which happen before
            // anything is appended, so the returned builder is empty.
            LOG.warn("Error converting text: {}", e.getMessage(), e);
        } catch (SAXException e) {
            LOG.warn("Error converting text: {}", e.getMessage(), e);
        } catch (IOException e) {
            LOG.warn("Error converting text: {}", e.getMessage(), e);
        }

        return spanString;
    }

    /**
     * Only elements and text contribute; comments, CDATA sections and other node kinds are logged
     * and dropped.
     */
    private void appendNode(Node node, StyleMap styles, SpannableStringBuilder spanString, List<SpanEntry> spans, Stack<String> parents, Stack<Integer> indexes) {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                appendElement((Element) node, styles, spanString, spans, parents, indexes);
                break;
            case Node.TEXT_NODE:
                appendText((Text) node, styles, spanString);
                break;
            default:
                LOG.warn("Unknown node type: {}", node.getNodeType());
        }
    }

    /**
     * Handles one element in three phases: opening work that must precede the children (list
     * bookkeeping, item prefixes), the recursive walk of the children, then closing work that
     * appends block newlines and records tag spans, followed by spans from the element's CSS. end
     * starts as the text length after the children and is bumped whenever a trailing newline is
     * appended, so that newline falls inside the spans recorded after it.
     */
    private void appendElement(Element node, StyleMap styles, SpannableStringBuilder spanString, List<SpanEntry> spans, Stack<String> parents, Stack<Integer> indexes) {
        final int start = spanString.length();
        String name = node.getTagName();

        // parse additional elements
        if ("ul".equalsIgnoreCase(name)) {
            parents.push(name);
        } else if ("ol".equalsIgnoreCase(name)) {
            parents.push(name);
            // Each ordered list starts numbering at 1 on its own stack entry, so nested lists
            // count independently.
            indexes.push(1);
        } else if ("li".equalsIgnoreCase(name)) {
            // An item always starts on a fresh line unless it is the first text of the output.
            if (spanString.length() > 0 && spanString.charAt(spanString.length() - 1) != '\n') {
                spanString.append("\n");
            }
            // li is expected inside ul or ol; outside them parents is empty and peek throws
            // EmptyStackException, which convert does not catch.
            String parent = parents.peek();
            if ("ol".equalsIgnoreCase(parent)) {
                // The number prefix is written before the children, then the top counter is
                // bumped: three items print "1. ", "2. " and "3. ".
                spanString.append(indexes.peek().toString()).append(". ");
                int index = indexes.pop();
                indexes.push(index + 1);
            } else if ("ul".equalsIgnoreCase(parent)) {

            }
        }

        NodeList children = node.getChildNodes();
        for (int i = 0, length = children.getLength(); i < length; i++) {
            appendNode(children.item(i), styles, spanString, spans, parents, indexes);
        }

        int end = spanString.length();

        // br, p and div only end with a newline; counting it into end makes the element's CSS
        // spans cover it.
        if ("br".equalsIgnoreCase(name)) {
            spanString.append("\n");
            end++;
        } else if ("p".equalsIgnoreCase(name)) {
            spanString.append("\n");
            end++;
        } else if ("div".equalsIgnoreCase(name)) {
            spanString.append("\n");
            end++;
        } else if ("strong".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.BOLD)));
        } else if ("b".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.BOLD)));
        } else if ("em".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.ITALIC)));
        } else if ("cite".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.ITALIC)));
        } else if ("dfn".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.ITALIC)));
        } else if ("i".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.ITALIC)));
        } else if ("big".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new RelativeSizeSpan(1.25f)));
        } else if ("small".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new RelativeSizeSpan(0.8f)));
        } else if ("font".equalsIgnoreCase(name)) {
            String color = node.getAttribute("color");
            String face = node.getAttribute("face");
            String size = node.getAttribute("size");

            if (!TextUtils.isEmpty(color)) {
                // A leading "@" names a color resource in the android package, looked up through
                // the system resources; getIdentifier returns 0 when no such color exists, and
                // then no color span is added.
                if (color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    int colorRes = res.getIdentifier(color.substring(1), "color",
                        "android");
                    if (colorRes != 0) {
                        ColorStateList colors = res.getColorStateList(colorRes);
                        spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new TextAppearanceSpan(null, 0, 0, colors, null)));
                    }
                } else {
                    // A -1 result from ColorParser counts as failure; any other value is made
                    // fully opaque by setting the alpha byte.
                    int colorRes = ColorParser.parse(color);
                    if (colorRes != -1) {
                        spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ForegroundColorSpan(colorRes | 0xFF000000)));
                    }
                }

                if (!TextUtils.isEmpty(size)) {
                    Float value = parseFloatValue(size);
                    if (value != null) {
                        spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new TextAppearanceSpan(null, 0, value.intValue(), null, null)));
                    }
                }

                if (face != null) {
                    spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new TypefaceSpan(face)));
                }
            }
        } else if ("blockquote".equalsIgnoreCase(name)) {
            // The quote span is taken up to the new length, so it includes the appended newline.
            spanString.append("\n");
            end++;
            spans.add(new SpanEntry(start, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new QuoteSpan()));
        } else if ("tt".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new TypefaceSpan("monospace")));
        } else if ("a".equalsIgnoreCase(name)) {
            String link = node.getAttribute("href");
            String anchor = node.getAttribute("name");

            if (!TextUtils.isEmpty(link)) {
                spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new LinkClickableSpan(link, engine)));
            }

            if (!TextUtils.isEmpty(anchor)) {
                spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new AnchorSpan(anchor)));
                if (debugEnabled) {
                    spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new BackgroundColorSpan(0xFF2AC0F7)));
                }
            }
        } else if ("u".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new UnderlineSpan()));
        } else if ("sup".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new SuperscriptSpan()));
        } else if ("sub".equalsIgnoreCase(name)) {
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new SubscriptSpan()));
        } else if ("ul".equalsIgnoreCase(name)) {
            // Closing side of the pushes made before the children; ol also drops its counter.
            parents.pop();
        } else if ("ol".equalsIgnoreCase(name)) {
            parents.pop();
            indexes.pop();
        } else if ("li".equalsIgnoreCase(name)) {
            // This bullet is only measured for its leading margin and is never attached.
            BulletSpan bulletSpan = new BulletSpan(BULLET_RADIUS);
            if ("ul".equalsIgnoreCase(parents.peek())) {
                if (spanString.length() > 0 && spanString.charAt(spanString.length() - 1) != '\n') {
                    spanString.append("\n");
                    end++;
                }
                // nested lists shift the bullet by the nesting margin
                int margin;
                int spacing;
                // Bullet gap by depth d = parents.size(): at d 1 it is BULLET_RADIUS; at d 2 it is
                // BULLET_RADIUS minus the measured bullet margin; each level past 2 subtracts
                // another NESTED_MARGIN.
                if (parents.size() > 1) {
                    spacing = bulletSpan.getLeadingMargin(true);
                    margin = BULLET_RADIUS - spacing;
                    if (parents.size() > 2) {
                        margin -= (parents.size() - 2) * NESTED_MARGIN;
                    }
                } else {
                    margin = BULLET_RADIUS;
                }
                // The leading margin is (d - 1) * NESTED_MARGIN, giving 0, 20 and 40 pixels for
                // depths 1 to 3. Both spans run from before the item's text to after its trailing
                // newline, so they cover the whole item paragraph.
                spans.add(new SpanEntry(start, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new LeadingMarginSpan.Standard((parents.size() - 1) * NESTED_MARGIN)));
                spans.add(new SpanEntry(start, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new BulletSpan(margin)));
            } else if ("ol".equalsIgnoreCase(parents.peek())) {
                if (spanString.length() > 0 && spanString.charAt(spanString.length() - 1) != '\n') {
                    spanString.append("\n");
                    end++;
                }
                int margin;
                // Works out to 0 at depth 1 and 20 at any deeper depth: depth 3 gives 40 - 20 =
                // 20, and depth 4 gives 60 - 40 = 20. The number was written as text, so no bullet
                // span is added.
                margin = (parents.size() - 1) * NESTED_MARGIN;
                if (parents.size() > 2) {
                    margin -= (parents.size() - 2) * NESTED_MARGIN;
                }

                spans.add(new SpanEntry(start, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new LeadingMarginSpan.Standard(margin)));
            }
        } else if ((name.length() == 2) && (Character.toLowerCase(name.charAt(0)) == 'h') && (name.charAt(1) >= '1') && (name.charAt(1) <= '6')) {
            // h3 gives position 2 and scale 1.3. The newline is appended after the size and bold
            // entries are recorded, so they stop before it, while the CSS spans below include it.
            int position = name.charAt(1) - '1';
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new RelativeSizeSpan(HEADING_SCALES[position])));
            spans.add(new SpanEntry(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new StyleSpan(Typeface.BOLD)));
            spanString.append("\n");
            end++;
        }

        // Styles come from the map built in convert for this exact element.
        List<Object> nodeStyles = parseStyles(styles.get(node));
        for (Object span : nodeStyles) {
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (span instanceof JustifiedSpan) {
                flags = Spanned.SPAN_MARK_MARK;
            }
            if (span instanceof LetterSpacingSpan) {
                // Letter spacing starts one character in; Math.min keeps start no greater than
                // end, so an empty element at 7 gives an entry from 7 to 7, which convert skips.
                spans.add(new SpanEntry(Math.min(end, start + 1), end, flags, span));
            } else {
                spans.add(new SpanEntry(start, end, flags, span));
            }
        }
    }

    /**
     * Normalises whitespace: text that is only whitespace is dropped, leading whitespace is
     * stripped at the start of the output or of a line, and every remaining run of whitespace,
     * newlines included, becomes one space. "\n   Hello\n  world  " appended after a newline
     * yields "Hello world ".
     */
    private void appendText(Text node, StyleMap styles, SpannableStringBuilder spanString) {
        String content = node.getWholeText();
        // The class intersection limits this first pass to whitespace other than newline, so
        // newlines survive until after the leading-whitespace check.
        content = content.replaceAll("[[ \\t\\n\\x0B\\f\\r]&&[^\\n]]+", " ");
        if (!content.trim().isEmpty()) {
            if (spanString.length() == 0 || (spanString.charAt(spanString.length() - 1) == '\n')) {
                content = content.replaceAll("^[ \\t\\n\\x0B\\f\\r]+", "");
            }
            content = content.replaceAll("[ \\t\\n\\x0B\\f\\r]+", " ");
            spanString.append(content);
        }
    }

    /**
     * Turns one element's computed CSS into span objects, reading each property with inherited
     * values included; properties it does not check are ignored, and the list follows the order of
     * the checks below.
     */
    private List<Object> parseStyles(final NodeData styleData) {
        Collection<String> properties = styleData.getPropertyNames();
        List<Object> styles = new ArrayList<>(properties.size());
        String property;

        property = styleData.getAsString("background-color", true);
        if (!TextUtils.isEmpty(property)) {
            int color = ColorParser.parse(property);
            styles.add(new BackgroundColorSpan(color));
        }

        property = styleData.getAsString("color", true);
        if (!TextUtils.isEmpty(property)) {
            int color = ColorParser.parse(property);
            styles.add(new ForegroundColorSpan(color));
        }

        boolean hasCustomFont = false;
        // The first family the font provider resolves wins: for "Foo, Bar" with only Bar
        // available, Bar is used. If none resolves, no typeface span is added.
        TermList fontProp = styleData.getValue(TermList.class, "font-family");
        if (fontProp != null) {
            String font = "";
            Typeface fontFamily = null;

            for (int i = 0, size = fontProp.size(); i < size; i++) {
                final TermString fontName = (TermString) fontProp.get(i);
                font = fontName.getValue();
                fontFamily = fontProvider.getTypeface(font);
                if (fontFamily != null) {
                    break;
                }
            }

            if (fontFamily != null) {
                CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(font, fontFamily);
                styles.add(typefaceSpan);
                hasCustomFont = true;
            }
        }

        // bold and italic styles are only applied when no custom font was found
        if (!hasCustomFont) {
            property = styleData.getAsString("font-weight", true);
            String fontStyleProperty = styleData.getAsString("font-style", true);
            // fontStyle maps the pair: "bold" with no style gives BOLD, and "bold" with "italic"
            // gives BOLD_ITALIC. "700", or "bold" with "normal", gives NORMAL, which still adds a
            // StyleSpan.
            if (!TextUtils.isEmpty(property) || !TextUtils.isEmpty(fontStyleProperty)) {
                styles.add(new StyleSpan(fontStyle(property, fontStyleProperty)));
            }
        }

        property = styleData.getAsString("font-size", true);
        if (!TextUtils.isEmpty(property)) {
            // "18px" gives 18 and a plain "16" gives 16; "1.2em" or "12.5" give null and add no
            // span.
            Float value = parseFloatValue(property);
            if (value != null) {
                styles.add(new TextScaleSpan(value, 1f));
            }
        }

        property = styleData.getAsString("line-height", true);
        // sample: 20px
        // sample: 1.1em
        if (!TextUtils.isEmpty(property)) {
            // px is checked first: "20.7px" floors to 20, and "1.1em" gives a proportion of 1.1. A
            // unitless value such as "1.5" is only logged.
            if (property.contains("px")) {
                String s = property.replaceAll("px", "").trim();
                try {
                    int heightInPx = (int) Math.floor(Float.parseFloat(s));
                    LineHeightPxSpan span = new LineHeightPxSpan(heightInPx, 1.0f);
                    styles.add(span);
                } catch (NumberFormatException e) {
                    LOG.warn("Error parsing line height px: {}", property, e);
                }
            } else if (property.contains("em")) {
                String s = property.replaceAll("em", "").trim();
                try {
                    float proportion = Float.parseFloat(s);
                    ProportionalLineHeightSpan span = new ProportionalLineHeightSpan(proportion);
                    styles.add(span);
                } catch (NumberFormatException e) {
                    LOG.warn("Error parsing line height em: {}", property, e);
                }
            } else {
                LOG.warn("Unknown lineHeight value: {}", property);
            }
        }

        property = styleData.getAsString("text-align", true);
        if (!TextUtils.isEmpty(property)) {
            // Any value other than center, right or justify, such as "start", falls back to left
            // alignment.
            TextAlignmentSpan alignment = alignmentSpan(property);
            styles.add(alignment);
        }

        property = styleData.getAsString("text-decoration", true);
        // Only the exact value "underline" is recognised.
        if ("underline".equals(property)) {
            styles.add(new UnderlineSpan());
        }

        property = styleData.getAsString("text-transform", true);
        if (!TextUtils.isEmpty(property)) {
            if ("uppercase".equals(property)) {
                styles.add(new UppercaseTransform());
            } else if ("lowercase".equals(property)) {
                styles.add(new LowercaseTransform());
            } else {
                LOG.warn("Unknown text-transform value: {}", property);
            }
        }

        property = styleData.getAsString("letter-spacing", true);
        if (!TextUtils.isEmpty(property)) {
            // parseEm strips "em" and parses the rest, so "0.1em" gives 0.1; "2px" fails, but the
            // span is still added with 0.
            styles.add(new LetterSpacingSpan(parseEm(property)));
        }

        return styles;
    }


    private static int fontStyle(String weight, String style) {
        if ("bold".equals(weight) && TextUtils.isEmpty(style)) {
            return Typeface.BOLD;
        } else if (TextUtils.isEmpty(weight) && "italic".equals(style)) {
            return Typeface.ITALIC;
        } else if ("bold".equals(weight) && "italic".equals(style)) {
            return Typeface.BOLD_ITALIC;
        } else {
            return Typeface.NORMAL;
        }
    }

    /**
     * Returns null instead of throwing so callers can skip the span; px values are floored, and
     * anything else must be a whole integer.
     */
    private static Float parseFloatValue(String size) {
        try {
            if (size.contains("px")) {
                return (float) Math.floor(Float.valueOf(size.replaceAll("px", "")));
            } else {
                return (float) Integer.valueOf(size);
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * setting the text alignment
     *
     * @param alignment {@code String}
     * @return TextAlignmentSpan
     */
    private static TextAlignmentSpan alignmentSpan(String alignment) {
        if ("center".equals(alignment)) {
            return new CenterSpan();
        } else if ("right".equals(alignment)) {
            return new RightSpan();
        } else if ("justify".equals(alignment)) {
            return new JustifiedSpan();
        } else
            // default: left
            return new LeftSpan();
    }

    /**
     * Never throws; unparsable input yields 0 after a warning.
     */
    private static float parseEm(String input) {
        try {
            return Float.parseFloat(input.replaceAll("em", "").trim());
        } catch (NumberFormatException e) {
            LOG.warn("Could not parse em value: {}", input);
            return 0;
        }
    }
}
