package com.vivo.unionsdk.finger.common;

import android.content.Context;

/**
 * Keeps the context and configuration that the app hands in at initialization.
 */
public class FingerprintInit {
    private static Context sContext;
    private static InitConfig sConfig;

    public static void init(Context context, InitConfig config) {
        sContext = context;
        sConfig = config;
    }

    public static Context getContext() {
        return sContext;
    }

    public static class InitConfig {
    }
}
