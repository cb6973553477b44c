/*
 * Builds PublicationDto objects from publication XML elements: createInstance supplies an empty
 * DTO, and the overridden attribute and child hooks fill it, deferring any name not handled here
 * to the DisplayDataDtoParser superclass. Nested property, issue, subscription and tocSettings
 * elements go to their own parsers, looked up by element name in the shared registry, and the
 * results are attached to the publication.
 */
package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;
import com.raltalor.purple.android.kiosk.purple.model.network.SubscriptionDto;
import com.raltalor.purple.android.kiosk.purple.model.network.TocSettingsDto;

import java.text.ParseException;
import java.util.List;

import mu.KLogging;

import org.w3c.dom.Node;

/**
 * A {@link DisplayDataDtoParser} for {@link PublicationDto}s.
 */
public final class PublicationDtoParser extends DisplayDataDtoParser<PublicationDto> {

    public static final Companion Companion = new Companion();

    /**
     * Instantiates a new DTO parser.
     *
     * @param parserRegistry the registry of the available parsers
     */
    public PublicationDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected List<String> getElementNames() {
        return kotlin.collections.CollectionsKt.listOf("publication");
    }

    /**
     * Creates an empty {@link PublicationDto}.
     *
     * @param node
     * Source of given DTO.
     *
     * @return A new instance of {@link PublicationDto}.
     */
    @Override
    protected PublicationDto createInstance(Node node) {
        return new PublicationDto();
    }

    @Override
    protected void processElementAttribute(PublicationDto model,
            String attributeName, String attributeValue)
            throws ParseException {
        // Each known attribute is converted, stored and returned from, so the superclass never
        // sees it; unknown names fall through to the superclass call after the switch.
        switch (attributeName) {
            case "currentIssueId":
                model.setCurrentIssueId(attributeValue);
                return;
            case "freeConsumable":
                // Boolean.parseBoolean yields true only for "true" ignoring case, so a value such
                // as "yes" stores false rather than failing.
                model.setFreeConsumable(Boolean.parseBoolean(attributeValue));
                return;
            case "freeConsumptionDays":
                // Integer.parseInt throws an unchecked NumberFormatException, not a
                // ParseException, on text such as "7d"; the same holds for index and version.
                model.setFreeConsumptionDays(Integer.parseInt(attributeValue));
                return;
            case "index":
                model.setIndex(Integer.parseInt(attributeValue));
                return;
            case "printSubscriptionEnabled":
                model.setPrintSubscriptionEnabled(Boolean.parseBoolean(attributeValue));
                return;
            case "publicationId":
                model.setPublicationId(attributeValue);
                return;
            case "version":
                model.setVersion(Integer.parseInt(attributeValue));
                return;
        }
        super.processElementAttribute(model, attributeName, attributeValue);
    }

    @Override
    protected void processElementChildNode(PublicationDto model,
            String nodeName, Node childNode)
            throws ParseException {
        switch (nodeName) {
            case "properties":
                // The properties wrapper itself is not stored; its contents are processed against
                // the same publication model.
                processElementChildNodes(childNode, model);
                return;
            case "property":
                // The registered parser is cast to PropertyDtoParser, so a different parser
                // registered under "property" fails with ClassCastException; a null result aborts
                // the whole publication with IllegalStateException.
                PropertyDto property = (PropertyDto) ((PropertyDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (property == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                // Properties, issues and subscriptions are appended, so repeated elements
                // accumulate in document order.
                model.getProperties().add(property);
                return;
            case "issue":
                IssueDto issue =
                        (IssueDto) ((IssueDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (issue == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getIssues().add(issue);
                return;
            case "subscription":
                SubscriptionDto subscription =
                        (SubscriptionDto) ((SubscriptionDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (subscription == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getSubscriptions().add(subscription);
                return;
            case "tocSettings":
                TocSettingsDto tocSettings =
                        (TocSettingsDto) ((TocSettingsDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (tocSettings == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                // Unlike the list children, a later tocSettings element replaces an earlier one.
                model.setTocSettings(tocSettings);
                return;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }

    /**
     * The Companion, providing the logger.
     */
    public static final class Companion extends KLogging {
        /**
         * Private so that the static Companion field holds the only instance.
         */
        private Companion() {

        }

    }
}
