/*
 * Calls initialize, start and fetchFingerprint as an app would, waits up to thirty seconds for
 * either listener method, and then prints the stored state. It asserts nothing, so it reports
 * whatever the server at dfp.url produced.
 */
package com.vivo.unionsdk.finger;

import android.content.Context;

import com.vivo.unionsdk.finger.client.storage.DfpStore;
import com.vivo.unionsdk.finger.common.FingerprintInit;
import com.vivo.unionsdk.finger.common.FingerprintSource;
import com.vivo.unionsdk.finger.common.Providers;
import com.vivo.unionsdk.finger.manager.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: an app's part, run by Robolectric against the server that -Ddfp.url
 * names. Its name keeps it out of the README's test command.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FingerprintManager manager = FingerprintManager.getInstance();
        // initialize has to come before start; FingerprintManagerTest shows that start without it
        // installs no source.
        manager.initialize(context, new FingerprintInit.InitConfig());
        manager.start(context);

        // A latch because the listener may be called on another thread; either outcome counts it
        // down once.
        final CountDownLatch done = new CountDownLatch(1);
        manager.fetchFingerprint(context, new FingerprintSource.FingerprintListener() {
            @Override
            public void onSuccess(String fingerprint) {
                System.out.println("fingerprint: " + fingerprint);
                done.countDown();
            }

            @Override
            public void onFailure() {
                // Prints null when the dfp.url property is not set.
                System.out.println("fetch failed: no fingerprint from " + System.getProperty("dfp.url"));
                done.countDown();
            }
        });
        // The result of await is ignored, so after a timeout the prints below still run with
        // whatever is stored.
        done.await(30, TimeUnit.SECONDS);
        System.out.println("hasFingerprint: " + manager.hasFingerprint());
        // Reads the source that start installed into Providers.
        System.out.println("cached fingerprint: " + Providers.source.getCachedFingerprint());
        System.out.println("udid: " + DfpStore.getInstance().getUdid(context));
    }
}
