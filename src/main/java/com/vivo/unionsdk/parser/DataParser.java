/*
 * Subclasses supply parse; being protected, it is callable only from this package or from
 * subclasses.
 */
package com.vivo.unionsdk.parser;

import org.json.JSONObject;

public abstract class DataParser {
    protected abstract ParsedData parse(JSONObject json);
}
