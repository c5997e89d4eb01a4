/*
 * Declares constants only; the empty private constructor matches the one every enum already has.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Three cache modes that carry no data beyond their names and ordinals.
 */
public enum SettingsCacheBehavior {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION;

    private SettingsCacheBehavior() {
    }
}
