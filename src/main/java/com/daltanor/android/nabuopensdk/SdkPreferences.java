/*
 * Keeps settings and tokens as strings in the private nabuopensdk preferences file. Get returns an
 * empty string for a missing key, so callers test for empty rather than null.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and cached tokens, kept in the app's private preferences.
 */
public final class SdkPreferences {

    /**
     * The cloud service's address, such as http://127.0.0.1:8080; the app sets it before calling the cloud.
     */
    public static final String API_URL = "API_URL";

    private SdkPreferences() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nabuopensdk", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // Apply writes to disk in the background, but a get right afterwards already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
