/*
 * Static holder of the init context, stored as passed rather than as the application context as
 * ClientConfig does.
 */
package com.vivo.unionsdk.finger.common;

import android.content.Context;

/**
 * Keeps the context that the app hands in at initialization; the configuration has no settings yet.
 */
public class FingerprintInit {
    private static Context sContext;

    public static void init(Context context, InitConfig config) {
        // The config argument is ignored.
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static class InitConfig {
    }
}
