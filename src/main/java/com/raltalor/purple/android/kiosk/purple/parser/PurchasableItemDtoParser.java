/*
 * Shared base for parsers of PurchasableItemDto subtypes: it intercepts product child elements to
 * copy their productId onto the item, and leaves every other child to the DisplayDataDtoParser
 * superclass.
 */
package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.PurchasableItemDto;

import java.text.ParseException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base abstract DTO parser class for purchasable items.
 *
 * @param <T>
 * Actual type of purchasable item.
 */
public abstract class PurchasableItemDtoParser<T extends PurchasableItemDto> extends DisplayDataDtoParser<T> {

    /**
     * Instantiates a new purchasable item DTO parser.
     *
     * @param parserRegistry the registry of the available parsers
     */
    public PurchasableItemDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected void processElementChildNode(T model, String nodeName,
            Node childNode)
            throws ParseException {

        switch (nodeName) {
            case "product":
                // The product element is not passed to the superclass, so only its productId
                // attribute is used and its other content is ignored.
                processPurchasableItemAttributes(childNode, model);
                break;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }

    private void processPurchasableItemAttributes(Node node, T model) {
        NamedNodeMap attributes = node.getAttributes();
        // DOM gives null attributes for non-element nodes, in which case the model is left
        // unchanged.
        if (attributes == null) {
            return;
        }

        int length = attributes.getLength();
        for (int i = 0; i < length; ++i) {
            Node attribute = attributes.item(i);
            String attributeName = attribute.getNodeName();
            String attributeValue = attribute.getNodeValue();
            // Attribute names are unique within an element, so at most one productId is set; if it
            // is absent, the model keeps its existing value.
            if ("productId".equals(attributeName)) {
                model.setProductId(attributeValue);
            }
        }
    }
}
