/*
 * Outcome of FingerprintClient.fetch; failures carry a text reason such as "shut down".
 */
package com.vivo.unionsdk.finger.result.callback;

public interface FingerprintCallback {
    void onSuccess(String data);

    void onFailure(String reason);
}
