/*
 * Immutable value that refresh builds from the server's JSON and passes to DfpStore.storeResponse;
 * nothing checks for nulls, and DfpStoreTest shows that a null udid ends up as the text "null" in
 * the stored record.
 */
package com.vivo.unionsdk.finger.result;

/**
 * The server's answer: the fingerprint, its lifetime in seconds and the device's UDID.
 */
public class FingerprintResult {
    private final String fingerprint;
    private final long expiration;
    private final String udid;

    public FingerprintResult(String fingerprint, long expiration, String udid) {
        this.fingerprint = fingerprint;
        this.expiration = expiration;
        this.udid = udid;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getUdid() {
        return udid;
    }
}
