/*
 * Default FingerprintSource. getFingerprint starts a fetch through FingerprintManager and briefly
 * blocks for the result. Availability and the cached value come from the fingerprint that
 * FingerprintClient has already stored.
 */
package com.vivo.unionsdk.finger.source;

import com.vivo.unionsdk.finger.client.core.FingerprintClient;
import com.vivo.unionsdk.finger.common.FingerprintInit;
import com.vivo.unionsdk.finger.common.FingerprintSource;
import com.vivo.unionsdk.finger.manager.FingerprintManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultFingerprintSource implements FingerprintSource {

    /**
     * Volatile because the pool thread writes it in onSuccess and the calling thread reads it.
     */
    private volatile String fingerprint;
    /**
     * Created once with count one. After the first result arrives, later awaits return at once
     * with whatever value the field holds then.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private AtomicInteger retryCount = new AtomicInteger(0);

    @Override
    public String getFingerprint() {
        FingerprintManager.getInstance().fetchFingerprint(FingerprintInit.getContext(), new FingerprintListener() {
            @Override
            public void onSuccess(String fingerprint) {
                DefaultFingerprintSource.this.fingerprint = fingerprint;
                latch.countDown();
            }
            @Override
            public void onFailure() {
                latch.countDown();
            }
        });

        // only the first two calls wait (up to one second) for the fetch result
        try {
            if (retryCount.get() < 2) {
                // A timeout is not checked. If the fetch takes longer than 1000 ms and no earlier
                // result exists, null is returned.
                latch.await(1000, TimeUnit.MILLISECONDS);
                retryCount.getAndIncrement();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag and still returns the current value.
            Thread.currentThread().interrupt();
        }

        return fingerprint;
    }

    @Override
    public boolean isAvailable() {
        return FingerprintManager.getInstance().hasFingerprint();
    }

    @Override
    public String getCachedFingerprint() {
        return FingerprintClient.getInstance().loadFingerprint(FingerprintInit.getContext());
    }
}
