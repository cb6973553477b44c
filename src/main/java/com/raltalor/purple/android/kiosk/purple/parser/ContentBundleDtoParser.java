package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

/**
 * Parses {@code contentBundle} elements: {@code @id @version @url @contentLength @numberOfPages}.
 */
public final class ContentBundleDtoParser extends XmlNodeParser<ContentBundleDto> {

    public ContentBundleDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected ContentBundleDto createInstance(Node node) {
        return new ContentBundleDto();
    }

    @Override
    protected void processElementAttribute(ContentBundleDto model, String attributeName, String attributeValue) throws ParseException {
        if ("numberOfPages".equals(attributeName)) {
            model.setNumberOfPages(Integer.parseInt(attributeValue));
            return;
        }
        if (!AssetDtoParser.processDownloadAttribute(model, attributeName, attributeValue)) {
            super.processElementAttribute(model, attributeName, attributeValue);
        }
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("contentBundle");
    }
}
