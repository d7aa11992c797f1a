/*
 * Builds device features, posts them form-encoded to the set URL, and hands the server's JSON
 * answer to DfpStore, which keeps it as a '#'-separated record. fetch and FeatureTask both go
 * through refresh; validFingerprint and loadFingerprint read that record back, and only
 * validFingerprint also checks its age. A DfpStore "State" value of exactly "TRUE" blocks every
 * request. refresh takes its context from ClientConfig, not from its caller, so ClientConfig.init
 * must come first.
 */
package com.vivo.unionsdk.finger.client.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.unionsdk.finger.client.storage.DfpStore;
import com.vivo.unionsdk.finger.common.Logger;
import com.vivo.unionsdk.finger.result.FingerprintResult;
import com.vivo.unionsdk.finger.result.callback.FingerprintCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the fingerprint server for this device's fingerprint and keeps the answer in DfpStore.
 */
public class FingerprintClient {
    private static final String TAG = "FingerprintClient";
    /**
     * Volatile because the setters and the refresh that reads these values can run on different
     * threads, for example on the background thread of FeatureTask.
     */
    private volatile String mUrl;
    private volatile String mCustId;

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that single creation thread-safe without locking.
     */
    private static class InstanceHolder {
        static final FingerprintClient instance = new FingerprintClient();
    }

    public static FingerprintClient getInstance() {
        return InstanceHolder.instance;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setCustId(String custId) {
        mCustId = custId;
    }

    /**
     * The device features sent to the server, with the stored UDID when there is one.
     */
    public Map<String, String> buildParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("package", context.getPackageName());
        // A null custId is still put into the map, and formEncode sends it as the text "null".
        params.put("custId", mCustId);
        String udid = DfpStore.getInstance().getUdid(context);
        // The UDID goes out only after an earlier answer has stored one; the first request goes
        // without it and takes the server's.
        if (udid != null) {
            params.put("udid", udid);
        }
        return params;
    }

    /**
     * Asks the server and stores its answer, unless shut down or, when not forced, while the
     * stored fingerprint has not expired.
     */
    public void refresh(boolean force, Map<String, String> params) {
        // Null until ClientConfig.init has run; the fetch caller's context is not used here.
        Context context = ClientConfig.getContext();
        // Checked before force, so even a forced refresh asks nothing while shut down.
        if (isShutdown(context)) {
            Logger.warn(TAG, "shut down, no request");
            return;
        }
        // An unforced call stops here while the stored record has not expired, so FeatureTask
        // renews only a missing, malformed or expired record.
        if (!force && validFingerprint(context) != null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(formEncode(params).getBytes(StandardCharsets.UTF_8));
            // The body has to be written and closed before the response is read; getInputStream is
            // what sends the request and waits for the reply.
            out.close();
            StringBuilder reply = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            // Lines are joined without separators, which leaves a JSON reply valid.
            for (String line; (line = reader.readLine()) != null; ) {
                reply.append(line);
            }
            reader.close();
            JSONObject json = new JSONObject(reply.toString());
            // isNull is true both for a missing key and for JSON null, so either one gives a null
            // UDID.
            String udid = json.isNull("udid") ? null : json.getString("udid");
            // A missing "fingerprint" or "expiration" throws JSONException before anything is
            // stored, so the old record stays.
            DfpStore.getInstance().storeResponse(context, new FingerprintResult(
                    json.getString("fingerprint"), json.getLong("expiration"), udid));
        } catch (IOException | JSONException e) {
            // Failures are only logged; callers learn the outcome by reading the store again, as
            // fetch does.
            Logger.error(TAG, "fingerprint request failed: " + e);
        }
    }

    /**
     * Hands the unexpired stored fingerprint, or a newly requested one, to the callback.
     */
    public void fetch(Context context, boolean enableLoc, FingerprintCallback callback) {
        if (isShutdown(context)) {
            callback.onFailure("shut down");
            return;
        }
        String fingerprint = validFingerprint(context);
        // A missing, malformed or expired record leads to a new request that carries the current
        // features and, if asked for, the location.
        if (fingerprint == null) {
            Map<String, String> params = buildParams(context);
            if (enableLoc) {
                addLocation(context, params);
            }
            // This runs on the caller's thread and blocks it for the whole network exchange.
            refresh(true, params);
            // The record is read again instead of trusting the request; a reply with expiration 0
            // stores a record that has already expired, so the callback gets a failure.
            fingerprint = validFingerprint(context);
        }
        if (fingerprint != null) {
            callback.onSuccess(fingerprint);
        } else {
            callback.onFailure("no fingerprint from the server");
        }
    }

    /**
     * The fingerprint field of the stored record, expired or not.
     */
    public String loadFingerprint(Context context) {
        String record = DfpStore.getInstance().getFingerprint(context);
        // For "ab12#3600#u9#1700000000000#4.6.0" this gives "ab12", even long after the record has
        // expired.
        return TextUtils.isEmpty(record) ? null : record.split("#")[0];
    }

    /**
     * The stored fingerprint while storeTime + expire seconds lies ahead, else null.
     */
    private String validFingerprint(Context context) {
        String record = DfpStore.getInstance().getFingerprint(context);
        if (TextUtils.isEmpty(record)) {
            return null;
        }
        String[] fields = record.split("#");
        try {
            // Field 3 is the store time in milliseconds and field 1 the lifetime in seconds:
            // stored at 1,000,000 with 3600 gives expiresAt 4,600,000.
            long expiresAt = Long.parseLong(fields[3]) + Long.parseLong(fields[1]) * 1000;
            return expiresAt > System.currentTimeMillis() ? fields[0] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean isShutdown(Context context) {
        // The match is case-sensitive; a missing value or "true" leaves requests allowed.
        return "TRUE".equals(DfpStore.getInstance().loadString("State", context));
    }

    private void addLocation(Context context, Map<String, String> params) {
        // Either fine or coarse permission is enough; with neither, the request goes without a
        // location.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(TAG, "no location permission");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried, in the order the manager lists them; the first with a
        // last-known fix wins, and a device with no fix sends no lat or lng.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
                return;
            }
        }
    }

    /**
     * Entries come out in HashMap order, so the order of the pairs is not fixed; a server has to
     * read them by name.
     */
    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder turns a space into '+': {"model": "X 1"} becomes "model=X+1", and "UTF-8"
            // is always supported, so the declared IOException does not arise from it.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }
}
