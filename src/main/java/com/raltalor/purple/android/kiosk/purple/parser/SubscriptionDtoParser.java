/*
 * Builds a SubscriptionDto from a "subscription" XML element by creating an empty instance and
 * filling it from the element's attributes and child nodes. Each attribute is routed by name to a
 * typed setter. Child "property" nodes are parsed through the shared parser registry and appended
 * to the model's property list. Names not handled here are passed on to the
 * PurchasableItemDtoParser handlers.
 */
package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;
import com.raltalor.purple.android.kiosk.purple.model.network.SubscriptionDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

public final class SubscriptionDtoParser extends PurchasableItemDtoParser<SubscriptionDto> {

    public SubscriptionDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected SubscriptionDto createInstance(Node node) {
        return new SubscriptionDto();
    }

    @Override
    protected void processElementAttribute(SubscriptionDto model, String attributeName, String attributeValue) throws ParseException {
        // Every matched case returns, so only unmatched names reach the superclass call at the
        // end; "type" and "subscriptionRefId" are consumed here and never reach the superclass.
        switch (attributeName) {
            case "duration":
                model.setDuration(SubscriptionPeriod.fromValue(attributeValue));
                return;
            case "hidden":
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or
                // "1" becomes false.
                model.setHidden(Boolean.parseBoolean(attributeValue));
                return;
            case "unlocksAllContentDuringPeriod":
                model.setUnlocksAllContentDuringPeriod(Boolean.parseBoolean(attributeValue));
                return;
            case "type":
                // ignored
                return;
            case "index":
                // A non-numeric value such as "1a" throws NumberFormatException here rather than a
                // ParseException.
                model.setIndex(Integer.parseInt(attributeValue));
                return;
            case "subscriptionRefId":
                // ignored
                return;
            case "subscriptionId":
                model.setSubscriptionId(attributeValue);
                return;
            default:
                break;
        }
        super.processElementAttribute(model, attributeName, attributeValue);
    }

    @Override
    protected void processElementChildNode(SubscriptionDto model, String nodeName, Node childNode) throws ParseException {
        switch (nodeName.hashCode()) {
            // The hash case only narrows the choice; equals confirms the exact name, and a hash
            // match with a different name breaks out to the superclass.
            case -993141291:
                if (nodeName.equals("property")) {
                    // Uses the parser registered for "property" and treats a null result as fatal
                    // rather than skipping the node.
                    PropertyDto p = (PropertyDto) ((NodeParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                    if (p != null) {
                        model.getProperties().add(p);
                        return;
                    } else {
                        throw new IllegalStateException("Could not parse " + nodeName);
                    }
                }
                break;
            case -926053069:
                if (nodeName.equals("properties")) {
                    // The wrapper element is not stored itself; its node goes to
                    // processElementChildNodes with this same model, so its contents attach to
                    // this subscription.
                    processElementChildNodes(childNode, model);
                    return;
                }
                break;
        }
        super.processElementChildNode(model, nodeName, childNode);
    }

    @Override
    protected List<String> getElementNames() {
        // This is the one element name this parser claims.
        return CollectionsKt.listOf("subscription");
    }
}
