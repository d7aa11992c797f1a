/*
 * Marker interface with no methods; JsonParserTest passes an empty anonymous implementation.
 */
package com.vivo.unionsdk.request;

public interface ParserOwner {
}
