/*
 * Base class that stores string values in one of two modes, chosen by an int. The first is a
 * fixed-name private SharedPreferences file. The second is a file in the external storage root,
 * named by a digest of the key, the package name and constants. External mode only works below API
 * 23 with storage mounted; otherwise, and for any unknown mode value, the problem is logged, a
 * save writes nothing and a load returns null. Subclasses choose the mode through STORE_IN_SP or
 * STORE_IN_SD.
 */
package com.vivo.unionsdk.finger.client.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.vivo.unionsdk.finger.common.Constants;
import com.vivo.unionsdk.finger.common.Digest;
import com.vivo.unionsdk.finger.common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class StorageManager {

    /**
     * SP存储
     */
    protected final static int STORE_IN_SP = 0x8417;

    /**
     * SD卡存储
     */
    protected final static int STORE_IN_SD = 0x8418;

    /**
     * Mixing in the package name gives the same key a different file in each app. '=' and '&' are
     * removed first, so "a.b=c" becomes "a.bc". If anything in the try throws, for example a null
     * context, the name falls back to a digest without key or package, which every key then
     * shares.
     */
    private String buildFileName(Context context, String key) {
        String digest;
        try {
            String partOfName = context.getPackageName();
            partOfName = partOfName.replace("=", "");
            partOfName = partOfName.replace("&", "");
            digest = Digest.digest(key + partOfName + Constants.PREFIX + "4.6.0" + Constants.SUFFIX);
        } catch (Exception e) {
            digest = Digest.digest(Constants.PREFIX + "4.6.0" + Constants.SUFFIX);
        }
        return digest;
    }

    /**
     * 将值存储
     */
    protected void saveValue(Context context, String key, String value, int storeMethod) {
        if (storeMethod == STORE_IN_SP) {
            String fileName = "9eb50bc4924533ef";
            // Saves use the given context and loads use the application context. Both open the
            // same named file of the same app, so they reach one store.
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor se = sp.edit();
            se.putString(key, value);
            // apply writes to disk in the background, but the new value is visible at once to
            // later reads in the same process.
            se.apply();
        } else {
            if (storeMethod == STORE_IN_SD) {
                FileOutputStream os = null;
                // On API 23 and later it returns before touching external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.error("StorageManager", "sdk version more than 23, don't support");
                    return;
                }
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        String fileName = buildFileName(context, key);
                        File sdCardDir = Environment.getExternalStorageDirectory();
                        File destFile = new File(sdCardDir, fileName);
                        if (!destFile.exists()) {
                            destFile.createNewFile();
                        }
                        // The stream opens without append, so each save replaces the file's whole
                        // content.
                        os = new FileOutputStream(destFile);

                        // getBytes and the InputStreamReader in loadValue both use the platform
                        // default charset, so text round-trips on the same device.
                        byte[] buffers = value.getBytes();
                        os.write(buffers);
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        Logger.error("StorageManager", "storage manager can not be able to write");
                    } finally {
                        if (os != null) {
                            try {
                                os.flush();
                                os.close();
                            } catch (IOException e) {
                                Logger.error("StorageManager", "storage manager can not be able to write");
                            }
                        }
                    }
                } else {
                    Logger.error("StorageManager", "storage manager no sdcard");
                }
            } else {
                Logger.error("StorageManager", "unknown storage mode may be hacked");
            }
        }
    }

    /**
     * 将值取出来
     */
    protected String loadValue(Context context, String key, int storeMethod) {
        String ret = null;
        if (storeMethod == STORE_IN_SP) {
            String fileName = "9eb50bc4924533ef";
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // Returns null when the key has never been saved.
            ret = sp.getString(key, null);
        } else if (storeMethod == STORE_IN_SD) {
            FileInputStream is = null;
            BufferedReader reader = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.error("StorageManager", "the sdk version more than 23");
                return ret;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    File dfpFile = new File(sdCardDir.getAbsolutePath(), buildFileName(context, key));
                    // A missing file leaves ret null.
                    if (dfpFile.exists()) {
                        is = new FileInputStream(dfpFile);
                        reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder builder = new StringBuilder("");
                        String line = null;
                        // readLine drops line breaks, so a multi-line value comes back joined into
                        // one line. Records from DfpStore contain no line breaks.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        ret = builder.toString();
                        reader.close();
                        is.close();
                    } else {
                        Logger.error("StorageManager", "storage manager cache file is exist");
                    }

                } catch (IOException e) {
                    Logger.error("StorageManager", "storage manager can not be able to read");
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        Logger.error("StorageManager", "storage manager can not be able to read");
                    }
                }
            } else {
                Logger.error("StorageManager", "storage manager no sdcard");
            }
        } else {
            Logger.error("StorageManager", "unknown storage mode may be hacked");
        }
        // Null on every failure path, including an unknown mode, API 23 or later, no storage, no
        // file and I/O errors.
        return ret;
    }
}
