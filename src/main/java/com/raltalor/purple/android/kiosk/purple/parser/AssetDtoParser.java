package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.AssetDto;
import com.raltalor.purple.android.kiosk.purple.model.network.DownloadDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

/**
 * Parses {@code asset} elements: {@code @id @version @url @contentLength}.
 */
public final class AssetDtoParser extends XmlNodeParser<AssetDto> {

    public AssetDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected AssetDto createInstance(Node node) {
        return new AssetDto();
    }

    @Override
    protected void processElementAttribute(AssetDto model, String attributeName, String attributeValue) throws ParseException {
        if (!processDownloadAttribute(model, attributeName, attributeValue)) {
            super.processElementAttribute(model, attributeName, attributeValue);
        }
    }

    /** Reads the attributes that content bundles and assets share; false for any other. */
    static boolean processDownloadAttribute(DownloadDto model, String attributeName, String attributeValue) {
        switch (attributeName) {
            case "id":
                model.setId(attributeValue);
                return true;
            case "version":
                model.setVersion(Integer.parseInt(attributeValue));
                return true;
            case "url":
                model.setUrl(attributeValue);
                return true;
            case "contentLength":
                model.setContentLength(Long.parseLong(attributeValue));
                return true;
            default:
                return false;
        }
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("asset");
    }
}
