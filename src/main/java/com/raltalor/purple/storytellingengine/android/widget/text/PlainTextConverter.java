package com.raltalor.purple.storytellingengine.android.widget.text;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.bluejamesbond.text.style.CenterSpan;
import com.bluejamesbond.text.style.JustifiedSpan;
import com.bluejamesbond.text.style.LeftSpan;
import com.bluejamesbond.text.style.RightSpan;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.resources.FontProvider;
import com.raltalor.purple.storytellingengine.android.resources.StyleSheetLoader;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.CustomTypefaceSpan;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.TextScaleSpan;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.xml.sax.InputSource;

/**
 * Converts a text frame's markup without the full CSS cascade: each element takes the rule of the style sheet
 * written for its name and class ({@code p.lead}, else {@code p}), through {@link StyleSheetLoader#findRule}, and
 * {@code b}/{@code strong}, {@code i}/{@code em} and {@code u} their usual look. Paragraphs, divisions, list items
 * and headings end with a line break, as does {@code <br>}. Markup that does not parse loses its tags.
 */
public class PlainTextConverter implements TextConverter {

    private static final Logger LOG = LoggerFactory.getLogger(PlainTextConverter.class);

    private final FontProvider fontProvider;

    private final StyleSheetLoader styleSheetLoader;

    public PlainTextConverter(StorytellingEngine engine, FontProvider fontProvider, StyleSheetLoader styleSheetLoader) {
        this.fontProvider = fontProvider;
        this.styleSheetLoader = styleSheetLoader;
    }

    @Override
    public Spanned convert(String text) {
        final SpannableStringBuilder result = new SpannableStringBuilder();
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(new InputSource(new StringReader("<text>" + text + "</text>")));
            append(document.getDocumentElement(), result);
        } catch (Exception e) {
            LOG.warn("Could not parse text, showing it without tags: {}", e.getMessage());
            result.clear();
            result.clearSpans();
            result.append(text.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim());
        }
        return result;
    }

    private void append(Node node, SpannableStringBuilder out) {
        final NodeList children = node.getChildNodes();
        for (int i = 0, length = children.getLength(); i < length; i++) {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                String content = child.getNodeValue().replaceAll("\\s+", " ");
                if (out.length() == 0 || out.charAt(out.length() - 1) == '\n') {
                    content = content.replaceAll("^ +", "");
                }
                out.append(content);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) child;
                final String tag = element.getTagName().toLowerCase(Locale.ROOT);
                final int start = out.length();
                append(element, out);
                if (endsLine(tag)) {
                    out.append('\n');
                }
                for (Object span : spansFor(element, tag)) {
                    if (out.length() > start) {
                        out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    private List<Object> spansFor(Element element, String tag) {
        final List<Object> spans = new ArrayList<>();
        if ("b".equals(tag) || "strong".equals(tag)) {
            spans.add(new StyleSpan(Typeface.BOLD));
        } else if ("i".equals(tag) || "em".equals(tag)) {
            spans.add(new StyleSpan(Typeface.ITALIC));
        } else if ("u".equals(tag)) {
            spans.add(new UnderlineSpan());
        }
        if (styleSheetLoader == null) {
            return spans;
        }
        final String className = element.getAttribute("class");
        CSSStyleDeclaration rule = TextUtils.isEmpty(className) ? null : styleSheetLoader.findRule(tag, className);
        if (rule == null) {
            rule = styleSheetLoader.findRule(tag, null);
        }
        if (rule == null) {
            return spans;
        }
        final String color = rule.getPropertyValue("color");
        if (!TextUtils.isEmpty(color)) {
            spans.add(new ForegroundColorSpan(ColorParser.parse(color)));
        }
        final boolean bold = "bold".equals(rule.getPropertyValue("font-weight"));
        final boolean italic = "italic".equals(rule.getPropertyValue("font-style"));
        if (bold || italic) {
            spans.add(new StyleSpan(bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC));
        }
        if ("underline".equals(rule.getPropertyValue("text-decoration"))) {
            spans.add(new UnderlineSpan());
        }
        final String size = rule.getPropertyValue("font-size");
        if (!TextUtils.isEmpty(size)) {
            try {
                spans.add(new TextScaleSpan(Float.parseFloat(size.replace("px", "").trim()), 1f));
            } catch (NumberFormatException e) {
                LOG.warn("Unknown font size {}", size);
            }
        }
        final String font = rule.getPropertyValue("font-family");
        if (!TextUtils.isEmpty(font) && fontProvider != null) {
            final String name = font.replace("\"", "").replace("'", "").trim();
            final Typeface typeface = fontProvider.getTypeface(name);
            if (typeface != null) {
                spans.add(new CustomTypefaceSpan(name, typeface));
            }
        }
        final String align = rule.getPropertyValue("text-align");
        if ("center".equals(align)) {
            spans.add(new CenterSpan());
        } else if ("right".equals(align)) {
            spans.add(new RightSpan());
        } else if ("justify".equals(align)) {
            spans.add(new JustifiedSpan());
        } else if ("left".equals(align)) {
            spans.add(new LeftSpan());
        }
        return spans;
    }

    private static boolean endsLine(String tag) {
        return "p".equals(tag) || "div".equals(tag) || "br".equals(tag) || "li".equals(tag)
                || "blockquote".equals(tag) || (tag.length() == 2 && tag.charAt(0) == 'h'
                && tag.charAt(1) >= '1' && tag.charAt(1) <= '6');
    }
}
