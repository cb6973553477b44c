/*
 * Resolves XML element names to node parsers, which are built lazily from registered factories.
 * Each factory is called with this registry, so a parser can look up parsers for its nested
 * elements. Twelve default element names are registered when the object is initialized. A later
 * registration may add a new name but cannot replace an existing one.
 */
package com.raltalor.purple.android.kiosk.purple.parser

import mu.KLogging

object XmlNodeParserRegistry : KLogging(), ParserRegistry {

    /**
     * Maps each element name to the factory that builds its parser.
     */
    private val parserFactoryMap = HashMap<String, ParserFactory>(15)

    /**
     * Holds the parsers that have already been built, keyed by element name.
     */
    private val parserMap = HashMap<String, XmlNodeParser<*>>(15)

    // Parsers are created on first request and then reused for the same element name.
    @Suppress("UNCHECKED_CAST")
    override fun <T : XmlNodeParser<*>> getParser(elementName: String): T {
        return parserMap.getOrPut(elementName) {
            val parserFactory: ParserFactory? = parserFactoryMap[elementName]

            // An unregistered name throws before anything is cached, so a later registration of
            // that name still works.
            parserFactory?.invoke(this)
                ?: throw IllegalArgumentException("Unknown element name $elementName")
        } as T
    }

    fun registerParser(elementName: String, parserFactory: ParserFactory) {
        // A duplicate name fails with IllegalStateException, so a parser cached for that name is
        // never replaced.
        check(!parserFactoryMap.containsKey(elementName)) { "Cannot override parser for element $elementName" }
        parserFactoryMap[elementName] = parserFactory
    }

    private fun registerDefaultParsers() {
        registerParser("asset") { xmlNodeParserRegistry -> AssetDtoParser(xmlNodeParserRegistry) }
        registerParser("category") { xmlNodeParserRegistry -> CategoryDtoParser(xmlNodeParserRegistry) }
        registerParser("contentBundle") { xmlNodeParserRegistry -> ContentBundleDtoParser(xmlNodeParserRegistry) }
        registerParser("issue") { xmlNodeParserRegistry -> IssueDtoParser(xmlNodeParserRegistry) }
        registerParser("kiosk") { xmlNodeParserRegistry -> KioskDtoParser(xmlNodeParserRegistry) }
        registerParser("preview") { xmlNodeParserRegistry -> PreviewIssueDtoParser(xmlNodeParserRegistry) }
        registerParser("promoContent") { xmlNodeParserRegistry -> PromoContentDtoParser(xmlNodeParserRegistry) }
        registerParser("property") { xmlNodeParserRegistry -> PropertyDtoParser(xmlNodeParserRegistry) }
        registerParser("publication") { xmlNodeParserRegistry -> PublicationDtoParser(xmlNodeParserRegistry) }
        registerParser("subscription") { xmlNodeParserRegistry -> SubscriptionDtoParser(xmlNodeParserRegistry) }
        registerParser("thumbnail") { xmlNodeParserRegistry -> ThumbnailDtoParser(xmlNodeParserRegistry) }
        registerParser("tocSettings") { xmlNodeParserRegistry -> TocSettingsDtoParser(xmlNodeParserRegistry) }
    }

    /**
     * Runs once, on the object's first use, before any lookup.
     */
    init {
        registerDefaultParsers()
    }
}
