package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;
import com.raltalor.purple.android.kiosk.purple.model.domain.PromoContentDto;
import com.raltalor.purple.android.kiosk.purple.model.network.CategoryDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

/**
 * Parses the {@code kiosk} document element: {@code publication}, {@code promoContent} and {@code category}
 * children (categories also inside {@code categories}).
 */
public final class KioskDtoParser extends XmlNodeParser<CatalogDto> {

    public KioskDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected CatalogDto createInstance(Node node) {
        return new CatalogDto();
    }

    @Override
    protected void processElementChildNode(CatalogDto model, String nodeName, Node childNode) throws ParseException {
        switch (nodeName) {
            case "publications":
            case "categories":
                processElementChildNodes(childNode, model);
                return;
            case "publication":
                final PublicationDto publication = (PublicationDto) ((PublicationDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (publication == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getPublications().add(publication);
                return;
            case "promoContent":
                model.setPromoContent((PromoContentDto) ((PromoContentDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode));
                return;
            case "category":
                final CategoryDto category = (CategoryDto) ((CategoryDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (category == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getCategories().add(category);
                return;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("kiosk");
    }
}
