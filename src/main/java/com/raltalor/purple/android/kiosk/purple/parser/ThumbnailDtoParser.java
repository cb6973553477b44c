/*
 * Fills a ThumbnailDto from a "thumbnail" element, copying the url and kind attributes unchanged
 * as strings and handing any other attribute to XmlNodeParser.
 */
package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.ThumbnailDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

public final class ThumbnailDtoParser extends XmlNodeParser<ThumbnailDto> {

    public ThumbnailDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected ThumbnailDto createInstance(Node node) {
        return new ThumbnailDto();
    }

    @Override
    protected void processElementAttribute(ThumbnailDto model, String attributeName, String attributeValue) throws ParseException {
        // The numeric hash is only a prefilter; equals must also match before a setter runs, and
        // any mismatch falls through to the superclass.
        int hashCode = attributeName.hashCode();
        if (hashCode != 3292052) {
            if (hashCode == 116079 && attributeName.equals("url")) {
                model.setUrl(attributeValue);
                return;
            }
        } else if (attributeName.equals("kind")) {
            model.setKind(attributeValue);
            return;
        }
        super.processElementAttribute(model, attributeName, attributeValue);
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("thumbnail");
    }
}
