package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.DisplayDataDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ThumbnailDto;

import java.text.ParseException;

import org.w3c.dom.Node;

/**
 * Base parser of the elements with display data: attributes {@code name}, {@code locale}, {@code thumbnailUrl};
 * children {@code displayName}, {@code displayDescription} and {@code thumbnail} (also inside {@code thumbnails}).
 *
 * @param <T> the DTO type
 */
public abstract class DisplayDataDtoParser<T extends DisplayDataDto> extends XmlNodeParser<T> {

    protected DisplayDataDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected void processElementAttribute(T model, String attributeName, String attributeValue) throws ParseException {
        switch (attributeName) {
            case "name":
                model.setName(attributeValue);
                return;
            case "locale":
                model.setLocale(attributeValue);
                return;
            case "thumbnailUrl":
                model.setThumbnailUrl(attributeValue);
                return;
            default:
                super.processElementAttribute(model, attributeName, attributeValue);
        }
    }

    @Override
    protected void processElementChildNode(T model, String nodeName, Node childNode) throws ParseException {
        switch (nodeName) {
            case "displayName":
                model.setDisplayName(getText(childNode));
                return;
            case "displayDescription":
                model.setDisplayDescription(getText(childNode));
                return;
            case "thumbnails":
                processElementChildNodes(childNode, model);
                return;
            case "thumbnail":
                final ThumbnailDto thumbnail = (ThumbnailDto) ((ThumbnailDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (thumbnail == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getThumbnails().add(thumbnail);
                return;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }
}
