package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PreviewIssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;

import java.text.ParseException;
import java.util.Set;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

/**
 * Parses {@code issue} elements: {@code @issueId @externalId @paid @locked @alias @forceContentPageShareEnabled
 * @contentShareIconDisabled @tags @categories} (comma separated) plus the issue fields; children {@code preview}
 * and {@code property} (also inside {@code properties}).
 */
public final class IssueDtoParser extends BaseIssueDtoParser<IssueDto> {

    public IssueDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected IssueDto createInstance(Node node) {
        return new IssueDto();
    }

    @Override
    protected void processElementAttribute(IssueDto model, String attributeName, String attributeValue) throws ParseException {
        switch (attributeName) {
            case "issueId":
                model.setIssueId(attributeValue);
                return;
            case "externalId":
                model.setExternalId(attributeValue);
                return;
            case "paid":
                model.setPaid(Boolean.parseBoolean(attributeValue));
                return;
            case "locked":
                model.setLocked(Boolean.parseBoolean(attributeValue));
                return;
            case "alias":
                model.setAlias(attributeValue);
                return;
            case "forceContentPageShareEnabled":
                model.setForceContentPageShareEnabled(Boolean.parseBoolean(attributeValue));
                return;
            case "contentShareIconDisabled":
                model.setContentShareIconDisabled(Boolean.parseBoolean(attributeValue));
                return;
            case "tags":
                addAll(model.getTags(), attributeValue);
                return;
            case "categories":
                addAll(model.getCategories(), attributeValue);
                return;
            default:
                super.processElementAttribute(model, attributeName, attributeValue);
        }
    }

    private static void addAll(Set<String> target, String commaSeparated) {
        for (String value : commaSeparated.split(",")) {
            if (!value.trim().isEmpty()) {
                target.add(value.trim());
            }
        }
    }

    @Override
    protected void processElementChildNode(IssueDto model, String nodeName, Node childNode) throws ParseException {
        switch (nodeName) {
            case "properties":
                processElementChildNodes(childNode, model);
                return;
            case "property":
                final PropertyDto property = (PropertyDto) ((PropertyDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (property == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getProperties().add(property);
                return;
            case "preview":
                final PreviewIssueDto preview = (PreviewIssueDto) ((PreviewIssueDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (preview == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.setPreview(preview);
                return;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("issue");
    }
}
