/*
 * Singleton store for fingerprint results, built on StorageManager. storeResponse joins a result
 * into one '#'-separated record and writes it to shared preferences and to the external-storage
 * file; it also saves the udid to preferences. getFingerprint reads preferences first and falls
 * back to the file. The generic string helpers read and write shared preferences only.
 */
package com.vivo.unionsdk.finger.client.storage;

import android.content.Context;

import com.vivo.unionsdk.finger.common.Logger;
import com.vivo.unionsdk.finger.result.FingerprintResult;

public class DfpStore extends StorageManager {

    /**
     * The constructor is private, so the only instance is the one the holder class creates on the
     * first getInstance call.
     */
    private DfpStore() {

    }

    public static final DfpStore getInstance() {
        return DfpStoreHolder.instance;
    }

    private static class DfpStoreHolder {
        private final static DfpStore instance = new DfpStore();
    }

    /**
     * 存储指纹信息
     */
    public void storeResponse(Context context, FingerprintResult response) {
        // A null context or response returns without writing anything.
        if (context == null) {
            Logger.warn("StorageManagerSpec", "context is null dfp store failed");
            return;
        }

        if (response == null) {
            Logger.warn("StorageManagerSpec", "response is null dfp store failed");
            return;
        }

        String fingerPrint = response.getFingerprint();
        long expire = response.getExpiration();
        long storeTime = System.currentTimeMillis();
        String udid = response.getUdid();

        // Without a fingerprint nothing is stored, not even the udid.
        if (fingerPrint == null || fingerPrint.isEmpty()) {
            Logger.warn("StorageManagerSpec", "external dfp is null dfp store failed");
            return;
        }

        if (expire < 0) {
            Logger.warn("StorageManagerSpec", "illegal expiration time dfp store failed");
        }

        // Fields are fingerprint, expire, udid, store time and a fixed version. For example,
        // "abc", expire 3600, a null udid and time 1000 give "abc#3600#null#1000#4.6.0", because
        // string concatenation writes a null udid as "null".
        String record = fingerPrint + "#" + expire + "#" + udid + "#" + storeTime + "#" + "4.6.0";
        saveValue(context, "FINGERPRINT", record, STORE_IN_SP);
        // When the udid is null, any UDID saved earlier is left in place.
        if (udid != null) {
            saveValue(context, "UDID", udid, STORE_IN_SP);
        }
        // StorageManager turns this write into a logged no-op on API 23 and later, or when no
        // external storage is mounted.
        saveValue(context, "FINGERPRINT", record, STORE_IN_SD);
    }

    /**
     * 获取设备指纹
     */
    public String getFingerprint(Context context) {
        // Returns the whole '#'-joined record, not just the fingerprint part. It is null only when
        // both stores miss.
        String fingerPrint = loadValue(context, "FINGERPRINT", STORE_IN_SP);
        if (fingerPrint == null || fingerPrint.isEmpty()) {
            fingerPrint = loadValue(context, "FINGERPRINT", STORE_IN_SD);
        }

        return fingerPrint;
    }

    /**
     * 获取Udid
     */
    public String getUdid(Context context) {
        return loadValue(context, "UDID", STORE_IN_SP);
    }

    /**
     * saveString, saveStringAlt and saveStringForced all write to shared preferences, and both
     * load helpers read from the same place.
     */
    public void saveString(String key, String value, Context context) {
        saveValue(context, key, value, STORE_IN_SP);
    }

    public String loadString(String key, Context context) {
        return loadValue(context, key, STORE_IN_SP);
    }

    public void saveStringAlt(String key, String value, Context context) {
        saveValue(context, key, value, STORE_IN_SP);
    }

    public String loadStringAlt(String key, Context context) {
        return loadValue(context, key, STORE_IN_SP);
    }

    /**
     * 保存数据
     */
    public void saveStringForced(String key, String value, Context context) {
        saveValue(context, key, value, STORE_IN_SP);
    }
}
