package com.raltalor.purple.android.kiosk.purple.parser;

import com.raltalor.purple.android.kiosk.purple.model.domain.PromoContentDto;

import java.util.List;

import org.w3c.dom.Node;

/**
 * A {@link BaseIssueDtoParser} for {@link PromoContentDto}s.
 */
public final class PromoContentDtoParser extends BaseIssueDtoParser<PromoContentDto> {

    /**
     * Shared singleton holder with no members of its own.
     */
    public static final Companion Companion = new Companion();

    /**
     * Instantiates a new promo content DTO parser.
     *
     * @param parserRegistry the registry of the available parsers
     */
    public PromoContentDtoParser(XmlNodeParserRegistry parserRegistry) {
        super(parserRegistry);
    }

    @Override
    protected List<String> getElementNames() {
        // Only elements named promoContent are matched by this parser.
        return kotlin.collections.CollectionsKt.listOf("promoContent");
    }

    /**
     * Creates an empty {@link PromoContentDto}.
     *
     * @param node
     * Source of given DTO.
     *
     * @return A new instance of {@link PromoContentDto}.
     */
    @Override
    protected PromoContentDto createInstance(Node node) {
        // The node is not read; each call returns a fresh, empty instance, so separate parses
        // never share one object.
        return new PromoContentDto();
    }

    /**
     * The Companion.
     */
    public static final class Companion {
        private Companion() {

        }

    }
}
