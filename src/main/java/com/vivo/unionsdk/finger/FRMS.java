/*
 * Holds one shared fingerprint runtime per process. startup stores the context, initializes
 * ClientConfig and launches a FeatureTask on a cached thread pool. setURL and setCustID forward
 * their values to FingerprintClient, and getFingerPrint asks FingerprintClient.fetch for the
 * result using the stored context. shutdown and reset write "TRUE" or "FALSE" under the "State"
 * key through DfpStore. release cancels the task and shuts the pool down, and the next startup
 * builds a new pool; before the first startup, mContext is null.
 */
package com.vivo.unionsdk.finger;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.vivo.unionsdk.finger.client.core.ClientConfig;
import com.vivo.unionsdk.finger.client.core.FingerprintClient;
import com.vivo.unionsdk.finger.client.feature.task.FeatureTask;
import com.vivo.unionsdk.finger.client.storage.DfpStore;
import com.vivo.unionsdk.finger.common.Logger;
import com.vivo.unionsdk.finger.result.callback.FingerprintCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FRMS {
    private static final String TAG = "FRMS";
    /**
     * Set only by startup and passed on by shutdown, reset and getFingerPrint.
     */
    private Context mContext;
    private FeatureTask mFeatureTask;
    /**
     * Stays null until startup runs on HONEYCOMB or later. FingerprintManager.fetchFingerprint
     * checks this for null before it submits work.
     */
    private ExecutorService mExecutorService;

    private static class SingletonHolder {
        public static final FRMS instance = new FRMS();
    }

    public static FRMS instance() {
        return SingletonHolder.instance;
    }

    public void startup(Context context) {
        Logger.info(TAG, "startup");
        this.mContext = context;
        ClientConfig.init(mContext);
        // Below HONEYCOMB neither the task nor the pool is created, so getExecutorService keeps
        // returning null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A new task is made unless the current task is still running, so repeated startup
            // calls never run two tasks at once; it runs on the current pool until release shuts
            // that down, and then on a new cached pool.
            if (mFeatureTask == null || mFeatureTask.getStatus() != AsyncTask.Status.RUNNING) {
                mFeatureTask = new FeatureTask(mContext);
                if (mExecutorService == null || mExecutorService.isShutdown()) {
                    mExecutorService = Executors.newCachedThreadPool();
                }
                mFeatureTask.executeOnExecutor(mExecutorService);
            }
        }
    }

    /**
     * Returns null before the first startup. After release it returns the shut-down pool until
     * startup replaces it.
     */
    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public void setURL(String url) {
        FingerprintClient.getInstance().setUrl(url);
    }

    public void setCustID(String custId) {
        FingerprintClient.getInstance().setCustId(custId);
    }

    public void shutdown() {
        DfpStore.getInstance().saveStringForced("State", "TRUE", mContext);
    }

    public void reset() {
        DfpStore.getInstance().saveStringForced("State", "FALSE", mContext);
    }

    /**
     * cancel(true) may interrupt the task's running thread. shutdown lets already-queued jobs
     * finish but rejects new ones until startup creates a fresh pool.
     */
    public void release() {
        if (mFeatureTask != null && !mFeatureTask.isCancelled()) {
            mFeatureTask.cancel(true);
        }

        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
    }

    /**
     * 获取fingerPrint
     */
    public void getFingerPrint(FingerprintCallback fingerprintCallback,
                               boolean enableLoc) {
        // A null callback only logs a warning, and no fetch is started.
        if (null != fingerprintCallback) {
            FingerprintClient.getInstance().fetch(mContext, enableLoc, fingerprintCallback);
        } else {
            Logger.warn(TAG, "getFingerPrint----- callback is null");
        }
    }
}
