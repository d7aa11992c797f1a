/*
 * Hashes text to lowercase hex with MD5; a null text throws NullPointerException.
 */
package com.vivo.unionsdk.finger.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the hash as positive, and %032x pads with the leading zeros that
            // BigInteger drops, so the result always has 32 digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
