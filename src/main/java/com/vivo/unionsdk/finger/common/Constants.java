/*
 * Compile-time string constants, which Java inlines into calling code; changing them means
 * recompiling all users.
 */
package com.vivo.unionsdk.finger.common;

public class Constants {
    /**
     * Fixed parts of the external file name, before and after the version.
     */
    public static final String PREFIX = "dfp_store_";
    public static final String SUFFIX = "_record";
}
