package com.tortatix.sdk.core;

/**
 * Marker for classes kept as they are by obfuscation.
 */
public interface Proguard {
}
