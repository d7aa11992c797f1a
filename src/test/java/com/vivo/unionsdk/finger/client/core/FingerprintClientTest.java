package com.vivo.unionsdk.finger.client.core;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.vivo.unionsdk.finger.TestSupport;
import com.vivo.unionsdk.finger.client.storage.DfpStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FingerprintClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FingerprintClient client = FingerprintClient.getInstance();

    @Test
    public void anUnforcedRefreshRenewsOnlyAnExpiredRecord() throws Exception {
        // refresh takes its context from ClientConfig, so init has to come first.
        ClientConfig.init(context);
        client.setUrl(TestSupport.serverUrl());
        String unexpired = "old#3600#u9#" + System.currentTimeMillis() + "#4.6.0";
        DfpStore.getInstance().saveString("FINGERPRINT", unexpired, context);
        client.refresh(false, client.buildParams(context));
        // The record is unchanged character for character, so no request was made.
        assertEquals(unexpired, DfpStore.getInstance().getFingerprint(context));

        // Stored 2000 ms ago with a life of one second: it expired 1000 ms ago, so the unforced
        // refresh asks the server.
        DfpStore.getInstance().saveString("FINGERPRINT", "old#1#u9#" + (System.currentTimeMillis() - 2000) + "#4.6.0", context);
        client.refresh(false, client.buildParams(context));
        assertEquals(TestSupport.expectedFingerprint(context), client.loadFingerprint(context));
    }

    @Test
    public void aBadReplyStoresNothing() throws Exception {
        ClientConfig.init(context);
        // A one-off server on a free loopback port whose reply of exactly eight bytes is not JSON,
        // so JSONObject throws and refresh only logs.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("not json".getBytes("UTF-8"));
            exchange.close();
        });
        bad.start();
        client.setUrl("http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        client.refresh(true, client.buildParams(context));
        bad.stop(0);
        // Assumes the store started empty in this test; a failed parse adds nothing.
        assertNull(DfpStore.getInstance().getFingerprint(context));
    }
}
