package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;

import java.text.ParseException;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A {@link XmlNodeParser} for {@link PropertyDto}s.
 */
public final class PropertyDtoParser extends XmlNodeParser<PropertyDto> {

    public static final Companion Companion = new Companion();

    /**
     * Instantiates a new DTO parser.
     *
     * @param parserRegistry the registry of the available parsers
     */
    public PropertyDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected List<String> getElementNames() {
        return kotlin.collections.CollectionsKt.listOf("property");
    }

    /**
     * Creates an empty {@link PropertyDto}.
     *
     * @param node
     * Source of given DTO.
     *
     * @return A new instance of {@link PropertyDto}.
     */
    @Override
    protected PropertyDto createInstance(Node node) {
        return new PropertyDto();
    }

    @Override
    protected void processElementAttribute(PropertyDto model,
            String attributeName, String attributeValue)
            throws ParseException {
        // Dispatch on the hash first, then confirm with equals, because different names can share
        // a hash. Each case constant must stay equal to the hashCode of the string tested under
        // it.
        switch (attributeName.hashCode()) {
            case 3373707:
                if (attributeName.equals("name")) {
                    // Attribute values are stored as given, without trimming or conversion.
                    model.setName(attributeValue);
                    return;
                }
                break;
            case 111972721:
                if (attributeName.equals("value")) {
                    model.setValue(attributeValue);
                    return;
                }
                break;
        }
        // Any other name, or a hash match whose equals check fails, goes to the base class.
        super.processElementAttribute(model, attributeName, attributeValue);
    }

    /**
     * The Companion.
     */
    public static final class Companion {
        private Companion() {

        }

    }
}
