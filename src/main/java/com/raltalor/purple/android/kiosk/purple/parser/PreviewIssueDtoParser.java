package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.PreviewIssueDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

/**
 * Parses the {@code preview} element of an issue: {@code @previewIssueId} plus the issue fields.
 */
public final class PreviewIssueDtoParser extends BaseIssueDtoParser<PreviewIssueDto> {

    public PreviewIssueDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected PreviewIssueDto createInstance(Node node) {
        return new PreviewIssueDto();
    }

    @Override
    protected void processElementAttribute(PreviewIssueDto model, String attributeName, String attributeValue) throws ParseException {
        if ("previewIssueId".equals(attributeName) || "id".equals(attributeName)) {
            model.setPreviewIssueId(attributeValue);
            return;
        }
        super.processElementAttribute(model, attributeName, attributeValue);
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("preview");
    }
}
