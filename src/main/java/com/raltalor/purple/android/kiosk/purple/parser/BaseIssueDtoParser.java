package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.AssetDto;
import com.raltalor.purple.android.kiosk.purple.model.network.BaseIssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Node;

/**
 * Base parser of issues, previews and the promo content: attributes {@code index}, {@code version},
 * {@code comingSoon}, {@code contentLength}, {@code pubDate} (ISO 8601 or milliseconds), {@code numberOfPages},
 * {@code filteredByTags}; children {@code contentBundle} and {@code asset} (also inside {@code contentBundles} and
 * {@code assets}).
 *
 * @param <T> the DTO type
 */
public abstract class BaseIssueDtoParser<T extends BaseIssueDto> extends PurchasableItemDtoParser<T> {

    protected BaseIssueDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected void processElementAttribute(T model, String attributeName, String attributeValue) throws ParseException {
        switch (attributeName) {
            case "index":
                model.setIndex(Integer.parseInt(attributeValue));
                return;
            case "version":
                model.setVersion(Integer.parseInt(attributeValue));
                return;
            case "comingSoon":
                model.setComingSoon(Boolean.parseBoolean(attributeValue));
                return;
            case "contentLength":
                model.setContentLength(Long.parseLong(attributeValue));
                return;
            case "pubDate":
                model.setPublicationDate(parseDate(attributeValue));
                return;
            case "numberOfPages":
                model.setNumberOfPages(Integer.parseInt(attributeValue));
                return;
            case "filteredByTags":
                model.setFilteredByTags(Boolean.parseBoolean(attributeValue));
                return;
            default:
                super.processElementAttribute(model, attributeName, attributeValue);
        }
    }

    @Override
    protected void processElementChildNode(T model, String nodeName, Node childNode) throws ParseException {
        switch (nodeName) {
            case "contentBundles":
            case "assets":
                processElementChildNodes(childNode, model);
                return;
            case "contentBundle":
                final ContentBundleDto contentBundle = (ContentBundleDto) ((ContentBundleDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (contentBundle == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getContentBundles().add(contentBundle);
                return;
            case "asset":
                final AssetDto asset = (AssetDto) ((AssetDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (asset == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getAssets().add(asset);
                return;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }

    static Date parseDate(String value) throws ParseException {
        if (value.matches("\\d+")) {
            return new Date(Long.parseLong(value));
        }
        final String pattern = value.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ssX" : "yyyy-MM-dd";
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value);
    }
}
