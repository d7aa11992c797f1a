package com.vivo.unionsdk.finger;

import android.content.Context;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;
import com.vivo.unionsdk.finger.client.core.FingerprintClient;
import com.vivo.unionsdk.finger.common.FingerprintInit;
import com.vivo.unionsdk.finger.common.FingerprintSource;
import com.vivo.unionsdk.finger.result.callback.FingerprintCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.FingerprintServer;

/**
 * One stand-in server on a free loopback port for the whole run, and a listener to wait on.
 */
public class TestSupport {
    public static final String FAILED = "failed";
    /**
     * Shared by every test in the JVM and never stopped.
     */
    private static HttpServer server;

    /**
     * Synchronized so that two callers cannot start two servers.
     */
    public static synchronized String serverUrl() throws IOException {
        if (server == null) {
            server = FingerprintServer.start(0);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Initializes and starts FRMS on this test's application, asking the stand-in server. */
    public static Context startFrms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FingerprintInit.init(context, new FingerprintInit.InitConfig());
        // Start-up's own request fails and ends here, so that it can't land in the middle of a test.
        FRMS.instance().setURL("http://127.0.0.1:1/");
        FRMS.instance().startup(context);
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(FRMS.instance(), "mFeatureTask")).get(10, TimeUnit.SECONDS);
        FRMS.instance().setURL(serverUrl());
        return context;
    }

    /** What the stand-in computes from this device's features. */
    public static String expectedFingerprint(Context context) {
        return FingerprintServer.fingerprint(FingerprintClient.getInstance().buildParams(context));
    }

    /**
     * Implements both listener types so that one object can serve FingerprintClient callbacks and
     * FingerprintSource listeners; the queue is unbounded, so two calls in a row are read back in
     * the order they arrived.
     */
    public static class Outcome implements FingerprintCallback, FingerprintSource.FingerprintListener {
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(String data) {
            results.add(data);
        }

        @Override
        public void onFailure(String reason) {
            // The reason is dropped, so every failure reads as FAILED.
            onFailure();
        }

        @Override
        public void onFailure() {
            results.add(FAILED);
        }

        /** The fingerprint, FAILED, or null when nothing came within ten seconds. */
        public String await() throws InterruptedException {
            return results.poll(10, TimeUnit.SECONDS);
        }
    }
}
