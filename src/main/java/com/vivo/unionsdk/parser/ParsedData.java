/*
 * Immutable holder of one parsed string; JsonParserTest shows it keeping the JSON text.
 */
package com.vivo.unionsdk.parser;

public class ParsedData {
    private final String data;

    public ParsedData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
