package com.raltalor.purple.android.kiosk.purple.parser;

import java.text.ParseException;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the DTO parsers: creates the DTO for an element, then hands each attribute and each child element to
 * the subclass. Unknown attributes and children are skipped, so newer catalogs stay readable.
 *
 * @param <T> the DTO type
 */
public abstract class XmlNodeParser<T> implements NodeParser<T> {

    private final XmlNodeParserRegistry parserRegistry;

    protected XmlNodeParser(XmlNodeParserRegistry parserRegistry) {
        this.parserRegistry = parserRegistry;
    }

    public XmlNodeParserRegistry getParserRegistry() {
        return parserRegistry;
    }

    /** The element names this parser reads. */
    protected abstract List<String> getElementNames();

    protected abstract T createInstance(Node node);

    @Override
    public T parse(Node node) throws ParseException {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        final String nodeName = node.getNodeName();
        if (!getElementNames().contains(nodeName)) {
            throw new ParseException("Unexpected element " + nodeName + ", expected one of " + getElementNames(), 0);
        }
        final T model = createInstance(node);
        processElementAttributes(node, model);
        processElementChildNodes(node, model);
        return model;
    }

    protected void processElementAttributes(Node node, T model) throws ParseException {
        final NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return;
        }
        for (int i = 0, length = attributes.getLength(); i < length; i++) {
            final Node attribute = attributes.item(i);
            try {
                processElementAttribute(model, attribute.getNodeName(), attribute.getNodeValue());
            } catch (IllegalArgumentException e) {
                // NumberFormatException and unknown enum values
                final ParseException parseException = new ParseException(
                        "Invalid value of " + node.getNodeName() + "@" + attribute.getNodeName() + ": " + attribute.getNodeValue(), 0);
                parseException.initCause(e);
                throw parseException;
            }
        }
    }

    /** Hands each child element of the node to {@link #processElementChildNode}. */
    protected void processElementChildNodes(Node node, T model) throws ParseException {
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0, length = childNodes.getLength(); i < length; i++) {
            final Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                processElementChildNode(model, childNode.getNodeName(), childNode);
            }
        }
    }

    /** Reads one attribute; the base skips attributes it doesn't know. */
    protected void processElementAttribute(T model, String attributeName, String attributeValue) throws ParseException {
        // unknown attribute: skipped
    }

    /** Reads one child element; the base skips elements it doesn't know. */
    protected void processElementChildNode(T model, String nodeName, Node childNode) throws ParseException {
        // unknown element: skipped
    }

    /** The text of an element, trimmed; null for an empty one. */
    protected static String getText(Node node) {
        final String text = node.getTextContent();
        if (text == null) {
            return null;
        }
        final String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
