/*
 * Robolectric tests of FRMS through its shared instance. They check that an unexpired stored
 * record comes back without a request, that a granted location reaches the server, that shutdown
 * blocks requests and reset resumes them, and that startup and release run and then stop the
 * executor. Results arrive through the Outcome field, which JUnit creates anew for each test
 * method, so queued results never carry over between tests.
 */
package com.vivo.unionsdk.finger;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.vivo.unionsdk.finger.client.core.FingerprintClient;
import com.vivo.unionsdk.finger.client.storage.DfpStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.FingerprintServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FRMSTest {
    private final TestSupport.Outcome outcome = new TestSupport.Outcome();

    @Test
    public void getFingerPrintGivesTheStoredFingerprintWithoutAsking() throws Exception {
        Context context = TestSupport.startFrms();
        // Nothing is expected to answer on port 1, so any request would fail; getting "ab12" shows
        // that no request was made.
        FRMS.instance().setURL("http://127.0.0.1:1/");
        // Stored now with a life of 3600 seconds, so the record is unexpired for the next hour.
        DfpStore.getInstance().saveString("FINGERPRINT", "ab12#3600#u9#" + System.currentTimeMillis() + "#4.6.0", context);
        FRMS.instance().getFingerPrint(outcome, true);
        assertEquals("ab12", outcome.await());
    }

    @Test
    public void getFingerPrintSendsTheLocationWhenAskedAndAllowed() throws Exception {
        Context context = TestSupport.startFrms();
        FRMS.instance().getFingerPrint(null, true);
        // Before any location permission is granted, this call with a null listener must leave the
        // store empty.
        assertNull(DfpStore.getInstance().getFingerprint(context));

        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(113.9);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The Robolectric shadow records the location as the GPS provider's last-known fix, which
        // addLocation picks up.
        shadowOf(manager).simulateLocation(location);
        FRMS.instance().getFingerPrint(outcome, true);
        Map<String, String> sent = FingerprintClient.getInstance().buildParams(context);
        sent.put("lat", "22.5");
        sent.put("lng", "113.9");
        assertEquals(FingerprintServer.fingerprint(sent), outcome.await());
    }

    @Test
    public void shutdownStopsAskingTheServerAndResetResumes() throws Exception {
        Context context = TestSupport.startFrms();
        FRMS.instance().shutdown();
        FRMS.instance().getFingerPrint(outcome, false);
        // Once shut down, the listener is told of failure instead of receiving a fingerprint.
        assertEquals(TestSupport.FAILED, outcome.await());
        // Even a forced refresh stores nothing, because the shutdown check comes before force.
        FingerprintClient.getInstance().refresh(true, FingerprintClient.getInstance().buildParams(context));
        assertNull(DfpStore.getInstance().getFingerprint(context));

        FRMS.instance().reset();
        FRMS.instance().getFingerPrint(outcome, false);
        assertEquals(TestSupport.expectedFingerprint(context), outcome.await());
    }

    // The next two start FRMS objects of their own, so that the shared one keeps its executor.
    @Test
    public void startupRunsTheFeatureTaskThatFetchesAMissingFingerprint() throws Exception {
        Context context = TestSupport.startFrms();
        FRMS frms = new FRMS();
        frms.startup(context);
        frms.getExecutorService().shutdown();
        // Shutting the executor down lets queued work finish, so awaitTermination returns once the
        // start-up task has run; a task still running after ten seconds fails the test.
        assertTrue(frms.getExecutorService().awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(TestSupport.expectedFingerprint(context), FingerprintClient.getInstance().loadFingerprint(context));
    }

    @Test
    public void releaseStopsTheExecutor() throws Exception {
        FRMS frms = new FRMS();
        frms.startup(TestSupport.startFrms());
        // release must stop the executor; otherwise awaitTermination would wait the full ten
        // seconds and return false.
        frms.release();
        assertTrue(frms.getExecutorService().awaitTermination(10, TimeUnit.SECONDS));
    }
}
