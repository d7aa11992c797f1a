/*
 * DataParser that turns a JSON object into a ParsedData holding its serialized text, keeping the
 * ParserOwner given at construction.
 */
package com.vivo.unionsdk.request;

import com.vivo.unionsdk.parser.DataParser;
import com.vivo.unionsdk.parser.ParsedData;

import org.json.JSONObject;

class JsonParser extends DataParser {
    final ParserOwner owner;

    JsonParser(ParserOwner parserOwner) {
        this.owner = parserOwner;
    }

    @Override
    protected ParsedData parse(JSONObject json) {
        return new ParsedData(json.toString());
    }
}
