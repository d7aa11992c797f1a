/*
 * Fingerprint provider contract; unlike FingerprintCallback, its listener's failure carries no
 * reason.
 */
package com.vivo.unionsdk.finger.common;

public interface FingerprintSource {
    String getFingerprint();

    boolean isAvailable();

    String getCachedFingerprint();

    interface FingerprintListener {
        void onSuccess(String fingerprint);

        void onFailure();
    }
}
