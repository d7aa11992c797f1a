/*
 * Keeps the application context of whatever context is passed in one static field;
 * FingerprintClient.refresh reads it, so init must run before any refresh.
 */
package com.vivo.unionsdk.finger.client.core;

import android.content.Context;

/**
 * Holds the application context for the client, whose refresh takes none.
 */
public class ClientConfig {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
