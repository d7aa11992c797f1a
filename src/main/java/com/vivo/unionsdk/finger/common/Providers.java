/*
 * One global, mutable slot; volatile makes a write visible to other threads.
 */
package com.vivo.unionsdk.finger.common;

public class Providers {
    /**
     * Installed by FingerprintManager.start when none is set.
     */
    public static volatile FingerprintSource source;
}
