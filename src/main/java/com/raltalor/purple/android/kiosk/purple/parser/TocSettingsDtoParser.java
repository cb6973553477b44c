/*
 * Reads a "tocSettings" element into a TocSettingsDto, converting style through TocStyle.fromValue
 * and pageLabelsEnabled into a boolean, and passes every other attribute to XmlNodeParser.
 */
package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.network.TocSettingsDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

public final class TocSettingsDtoParser extends XmlNodeParser<TocSettingsDto> {

    public TocSettingsDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected TocSettingsDto createInstance(Node node) {
        return new TocSettingsDto();
    }

    @Override
    protected void processElementAttribute(TocSettingsDto model, String attributeName, String attributeValue) throws ParseException {
        // The hash comparison only picks a candidate name, and equals confirms it; an unmatched or
        // colliding name reaches the superclass call below.
        int hashCode = attributeName.hashCode();
        if (hashCode != 109780401) {
            if (hashCode == 1516782579 && attributeName.equals("pageLabelsEnabled")) {
                // Only "true" in any letter case enables labels; an absent or misspelled value
                // such as "yes" leaves it false.
                model.setPageLabelsEnabled(Boolean.parseBoolean(attributeValue));
                return;
            }
        } else if (attributeName.equals("style")) {
            model.setStyle(TocStyle.fromValue(attributeValue));
            return;
        }
        super.processElementAttribute(model, attributeName, attributeValue);
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("tocSettings");
    }
}
