package com.raltalor.purple.android.kiosk.purple.parser

/**
 * Creates the parser of one element name for a registry.
 */
typealias ParserFactory = (XmlNodeParserRegistry) -> XmlNodeParser<*>
