package com.vivo.unionsdk.finger.manager;

import android.content.Context;

import com.vivo.unionsdk.finger.FRMS;
import com.vivo.unionsdk.finger.TestSupport;
import com.vivo.unionsdk.finger.client.storage.DfpStore;
import com.vivo.unionsdk.finger.common.FingerprintInit;
import com.vivo.unionsdk.finger.common.Providers;
import com.vivo.unionsdk.finger.source.DefaultFingerprintSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerTest {

    @Test
    public void startStoresTheFingerprintAndUdidThatTheServerComputed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manager reads the server URL from this property, so it has to be set before
        // initialize and start.
        System.setProperty("dfp.url", TestSupport.serverUrl());
        // Cleared so that start has to install its own source.
        Providers.source = null;
        FingerprintManager manager = FingerprintManager.getInstance();
        TestSupport.Outcome outcome = new TestSupport.Outcome();
        // Outcome receives the fingerprint that start obtains; it is set back to null below so
        // that later users of the singleton do not feed it.
        manager.callback = outcome;
        manager.initialize(context, new FingerprintInit.InitConfig());
        manager.start(context);

        assertEquals(TestSupport.expectedFingerprint(context), outcome.await());
        manager.callback = null;
        assertTrue(Providers.source instanceof DefaultFingerprintSource);
        // The cached fingerprint is the first '#' field of the stored record.
        assertTrue(DfpStore.getInstance().getFingerprint(context).startsWith(Providers.source.getCachedFingerprint() + "#"));
        assertTrue(DfpStore.getInstance().getUdid(context).matches("[0-9a-f-]{36}"));
    }

    @Test
    public void startBeforeInitializeDoesNothing() {
        Providers.source = null;
        // A fresh, uninitialized manager, so start leaves Providers.source null.
        new FingerprintManager().start(RuntimeEnvironment.getApplication());
        assertNull(Providers.source);
    }

    @Test
    public void fetchFingerprintGivesTheServersFingerprintOrFails() throws Exception {
        Context context = TestSupport.startFrms();
        TestSupport.Outcome outcome = new TestSupport.Outcome();
        FingerprintManager.getInstance().fetchFingerprint(context, outcome);
        assertEquals(TestSupport.expectedFingerprint(context), outcome.await());

        FRMS.instance().setURL("http://127.0.0.1:1/");
        // Clearing the record and pointing at port 1 means there is nothing stored to return and
        // the request fails, so the second result read from the same queue is FAILED.
        DfpStore.getInstance().saveString("FINGERPRINT", "", context);
        FingerprintManager.getInstance().fetchFingerprint(context, outcome);
        assertEquals(TestSupport.FAILED, outcome.await());
    }

    @Test
    public void defaultSourceFetchesAndReadsTheStoredFingerprint() throws Exception {
        Context context = TestSupport.startFrms();
        DefaultFingerprintSource source = new DefaultFingerprintSource();
        // startFrms's start-up request failed, so nothing is stored yet and neither the manager
        // nor the source has a fingerprint.
        assertFalse(FingerprintManager.getInstance().hasFingerprint());
        assertFalse(source.isAvailable());

        // getFingerprint returns the value directly, after which the source reports it as
        // available and cached.
        assertEquals(TestSupport.expectedFingerprint(context), source.getFingerprint());
        assertTrue(source.isAvailable());
        assertEquals(TestSupport.expectedFingerprint(context), source.getCachedFingerprint());
    }
}
