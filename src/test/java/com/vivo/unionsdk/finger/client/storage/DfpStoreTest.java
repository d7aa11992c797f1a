/*
 * Robolectric tests of DfpStore's record layout, its UDID rules, the shared key space of its two
 * string accessor pairs, and the external copy that stands in below API 23.
 */
package com.vivo.unionsdk.finger.client.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.vivo.unionsdk.finger.result.FingerprintResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DfpStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DfpStore store = DfpStore.getInstance();

    @Test
    public void storeResponseWritesTheRecordAndUdid() {
        store.storeResponse(context, new FingerprintResult("ab12", 3600, "u9"));
        // The record is fingerprint#expiration#udid#13-digit store time in milliseconds#"4.6.0".
        assertTrue(store.getFingerprint(context).matches("ab12#3600#u9#\\d{13}#4\\.6\\.0"));
        assertEquals("u9", store.getUdid(context));

        store.storeResponse(context, new FingerprintResult("cd34", 60, null));
        // A null udid is written into the record as the text "null" but does not replace the kept
        // UDID.
        assertTrue(store.getFingerprint(context).startsWith("cd34#60#null#"));
        assertEquals("u9", store.getUdid(context));

        store.storeResponse(context, new FingerprintResult("", 60, "u10"));
        // An empty fingerprint is ignored entirely: the record and the UDID stay as they were,
        // even though a new udid came with it.
        assertTrue(store.getFingerprint(context).startsWith("cd34#"));
        assertEquals("u9", store.getUdid(context));
    }

    @Test
    public void stringPairsShareOneKeySpace() {
        assertNull(store.loadString("k", context));
        store.saveString("k", "v", context);
        assertEquals("v", store.loadStringAlt("k", context));
        store.saveStringAlt("k", "w", context);
        assertEquals("w", store.loadString("k", context));
    }

    @Test
    public void belowApi23TheExternalCopyBacksUpPreferences() {
        int sdk = Build.VERSION.SDK_INT;
        // Robolectric's helper sets the static SDK_INT so the store takes its below-23 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            store.storeResponse(context, new FingerprintResult("ab12", 3600, "u9"));
            String record = store.getFingerprint(context);
            store.saveString("FINGERPRINT", "", context);
            // With the preference emptied, the record still comes back, so below 23 the external
            // copy fills in.
            assertEquals(record, store.getFingerprint(context));
        } finally {
            // Restored in finally so that later tests see the real SDK even if an assert fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At the real SDK the external copy is not consulted, and the emptied preference gives
        // null.
        assertNull(store.getFingerprint(context));
    }
}
