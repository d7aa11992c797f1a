/*
 * Entry point for fingerprint fetching. initialize passes the config to FingerprintInit and
 * enables start. start boots FRMS, sets the server URL (overridable by the "dfp.url" system
 * property) and the customer id, installs a default source if none exists, and triggers a fetch.
 * fetchFingerprint runs on FRMS's pool: it builds parameters, refreshes FingerprintClient, then
 * requests the fingerprint and sends the outcome to the per-call listener and to the shared
 * callback.
 */
package com.vivo.unionsdk.finger.manager;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.finger.FRMS;
import com.vivo.unionsdk.finger.client.core.FingerprintClient;
import com.vivo.unionsdk.finger.common.FingerprintInit;
import com.vivo.unionsdk.finger.common.FingerprintSource;
import com.vivo.unionsdk.finger.common.Providers;
import com.vivo.unionsdk.finger.result.callback.FingerprintCallback;
import com.vivo.unionsdk.finger.source.DefaultFingerprintSource;

import java.util.Map;

public class FingerprintManager {

    private static class InstanceHolder {
        static FingerprintManager instance = new FingerprintManager();
    }

    public static FingerprintManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * When non-null, it is told every fetch result, in addition to the per-call listener.
     */
    FingerprintSource.FingerprintListener callback;
    private boolean initialized = false;

    public void initialize(Context context, FingerprintInit.InitConfig config) {
        FingerprintInit.init(context, config);
        initialized = true;
    }

    public void start(Context context) {
        // Until initialize has run, start does nothing, not even the fetch.
        if (!initialized) {
            return;
        }
        // startup must come before the fetch below, because fetchFingerprint needs the pool that
        // startup creates.
        FRMS.instance().startup(context);
        FRMS.instance().setURL(System.getProperty("dfp.url", "https://dfp.vivo.com.cn/public/generate/post"));
        FRMS.instance().setCustID("union");

        // A source installed earlier is kept.
        if (Providers.source == null) {
            Providers.source = new DefaultFingerprintSource();
        }

        fetchFingerprint(context, null);
    }

    public void fetchFingerprint(final Context context, final FingerprintSource.FingerprintListener listener) {
        // With a null context, or with no pool (no startup, or below HONEYCOMB), it returns
        // without calling the listener. DefaultFingerprintSource then waits until its timeout.
        if (context == null) {
            return;
        }
        if (FRMS.instance().getExecutorService() == null) {
            return;
        }

        // Parameter building, refresh and fetch run on the pool thread, so the caller is not
        // blocked. The listener is called from whatever thread FingerprintClient reports on.
        FRMS.instance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = FingerprintClient.getInstance().buildParams(context);
                FingerprintClient.getInstance().refresh(true, params);

                // Location is always disabled for these fetches.
                FRMS.instance().getFingerPrint(new FingerprintCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (null != listener) {
                            listener.onSuccess(data);
                        }

                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        if (null != listener) {
                            // The failure reason is dropped; listeners get no argument.
                            listener.onFailure();
                        }

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }, false);
            }
        });
    }

    public boolean hasFingerprint() {
        // Uses the context held by FingerprintInit, not one from the caller.
        String dfp = FingerprintClient.getInstance().loadFingerprint(FingerprintInit.getContext());
        return !TextUtils.isEmpty(dfp);
    }
}
