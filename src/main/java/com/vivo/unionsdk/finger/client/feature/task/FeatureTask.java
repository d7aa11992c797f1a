/*
 * Background start-up job: on the AsyncTask worker thread it makes an unforced refresh without
 * location, so it asks the server only when the record is missing, malformed or expired.
 */
package com.vivo.unionsdk.finger.client.feature.task;

import android.content.Context;
import android.os.AsyncTask;

import com.vivo.unionsdk.finger.client.core.FingerprintClient;

/**
 * Start-up work: renews the stored fingerprint when it is missing or expired.
 */
public class FeatureTask extends AsyncTask<Void, Void, Void> {
    private final Context mContext;

    public FeatureTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FingerprintClient client = FingerprintClient.getInstance();
        // mContext is used only for the features; refresh itself uses the ClientConfig context.
        client.refresh(false, client.buildParams(mContext));
        return null;
    }
}
