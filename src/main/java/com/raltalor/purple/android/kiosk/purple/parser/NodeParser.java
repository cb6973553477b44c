package com.raltalor.purple.android.kiosk.purple.parser;

import java.text.ParseException;

import org.w3c.dom.Node;

/**
 * Parses one XML element of the kiosk document into a DTO.
 *
 * @param <T> the DTO type
 */
public interface NodeParser<T> {

    T parse(Node node) throws ParseException;
}
