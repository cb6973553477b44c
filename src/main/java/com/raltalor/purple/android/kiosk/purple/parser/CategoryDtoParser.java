package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.network.CategoryDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;

import java.text.ParseException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Node;

/**
 * Parses {@code category} elements: {@code @id @name @thumbnailUrl}; children sub-{@code category} and
 * {@code property} (also inside {@code categories} and {@code properties}).
 */
public final class CategoryDtoParser extends XmlNodeParser<CategoryDto> {

    public CategoryDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected CategoryDto createInstance(Node node) {
        return new CategoryDto();
    }

    @Override
    protected void processElementAttribute(CategoryDto model, String attributeName, String attributeValue) throws ParseException {
        switch (attributeName) {
            case "id":
                model.setId(attributeValue);
                return;
            case "name":
                model.setName(attributeValue);
                return;
            case "thumbnailUrl":
                model.setThumbnailUrl(attributeValue);
                return;
            default:
                super.processElementAttribute(model, attributeName, attributeValue);
        }
    }

    @Override
    protected void processElementChildNode(CategoryDto model, String nodeName, Node childNode) throws ParseException {
        switch (nodeName) {
            case "categories":
            case "properties":
                processElementChildNodes(childNode, model);
                return;
            case "category":
                final CategoryDto category = parse(childNode);
                if (category == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getCategories().add(category);
                return;
            case "property":
                final PropertyDto property = (PropertyDto) ((PropertyDtoParser) getParserRegistry().getParser(nodeName)).parse(childNode);
                if (property == null) {
                    throw new IllegalStateException("Could not parse " + nodeName);
                }
                model.getProperties().add(property);
                return;
            default:
                super.processElementChildNode(model, nodeName, childNode);
        }
    }

    @Override
    protected List<String> getElementNames() {
        return CollectionsKt.listOf("category");
    }
}
