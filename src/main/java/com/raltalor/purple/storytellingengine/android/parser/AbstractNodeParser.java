/*
 * Base for turning one DOM node into a typed element, with P as an extra argument handed to every
 * step. parseNode accepts only names listed by the subclass. It then runs createElement, each
 * attribute, each element child and finishParsing in that fixed order, so finishParsing sees the
 * fully filled element. The static helpers convert attribute text to numbers and booleans.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractNodeParser<W extends BaseElement, P> {

    private static final Logger log = LoggerFactory.getLogger(AbstractNodeParser.class);

    protected final WidgetContext context;

    protected final ParserHelper helper;

    protected final StorytellingLog storytellingLog;

    /**
     * The debug flag is read once, when the parser is built.
     */
    protected final boolean debug;

    protected AbstractNodeParser(final WidgetContext context) {
        this.context = context;
        this.helper = context.getParserHelper();
        this.storytellingLog = context.getEngine().getLog();
        this.debug = this.context.getEngine().getConfig().isDebugEnabled();
    }

    protected abstract List<String> getSupportedNodeNames();

    public W parseNode(final Node node, final P argument) {
        final String nodeName = node.getNodeName();
        // Node names are compared exactly and are case-sensitive. An unsupported name only logs a
        // warning and returns null.
        if (getSupportedNodeNames().contains(nodeName)) {
            final W element = createElement(node);
            parseAttributes(node, element, argument);
            parseChildren(node, element, argument);
            finishParsing(argument, element);
            return element;
        } else {
            log.warn("Cannot parse node: unknown node type {}", nodeName);
            return null;
        }
    }

    protected void parseAttributes(Node node, W element, P argument) {
        final NamedNodeMap attributes = node.getAttributes();
        // getAttributes returns null for nodes that are not elements, so this guard skips them.
        if (attributes != null) {
            int len = attributes.getLength();
            for (int i = 0; i < len; i++) {
                final Node attribute = attributes.item(i);
                final String name = attribute.getNodeName();
                final String value = attribute.getNodeValue();
                parseAttribute(element, name, value, argument);
            }
        }
    }

    protected void parseChildren(Node node, W element, P argument) {
        final NodeList children = node.getChildNodes();
        int len = children.getLength();
        for (int i = 0; i < len; i++) {
            final Node childNode = children.item(i);
            // Text, comment and other non-element children are skipped, so whitespace between tags
            // never reaches parseChild.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                final String nodeName = childNode.getNodeName();
                parseChild(element, nodeName, childNode, argument);
            }
        }
    }

    /**
     * For example, "12.7" gives 12 and "-3.9" gives -3, because the cast truncates toward zero.
     * Text that is not a number throws NumberFormatException.
     */
    protected static int parseInt(final String value) {
        // the value may be written as a float; the fractional part is dropped
        return (int) Float.parseFloat(value);
    }

    protected static float parseFloat(final String value) {
        return Float.parseFloat(value);
    }

    protected static double parseDouble(final String value) {
        return Double.parseDouble(value);
    }

    protected static boolean parseBoolean(final String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * Called once for each attribute, in the order of the node's attribute map.
     */
    protected abstract void parseAttribute(W element, String attributeName, String attributeValue, P argument);

    protected abstract void parseChild(W element, String childName, Node childNode, P argument);

    /**
     * Runs last, after all attributes and children have been applied.
     */
    protected abstract void finishParsing(P argument, W element);

    protected abstract W createElement(Node node);
}
