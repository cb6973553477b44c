package com.raltalor.purple.android.kiosk.purple.parser

/**
 * Hands out the parser for an element name of the kiosk document.
 */
interface ParserRegistry {

    fun <T : XmlNodeParser<*>> getParser(elementName: String): T
}
