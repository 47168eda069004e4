/*
 * Keeps one access token as five separate preference entries. save writes them, load builds an
 * Atok from them, and clear drops them along with the refresh token. The access_token key alone
 * decides whether a token exists, so load returns null before the first save and after clear.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cached access token, kept in the SDK's preferences.
 */
class TokenCache {

    /**
     * A single shared instance; the token itself lives only in preferences.
     */
    private static final TokenCache INSTANCE = new TokenCache();

    static TokenCache getInstance() {
        return INSTANCE;
    }

    /**
     * True only for a cached access token that has not expired.
     */
    static boolean hasValidToken(Context context) {
        Atok token = INSTANCE.load(context);
        return token != null && token.isValid();
    }

    Atok load(Context context) {
        SharedPreferences prefs = SdkPreferences.prefs(context);
        if (!prefs.contains("access_token")) {
            return null;
        }
        // If an entry beside the token is missing, load falls back to an expiry of -1, a null
        // scope, a zero time stamp and an empty open id.
        return new Atok(prefs.getString("access_token", ""), prefs.getInt("expires_in", -1),
                prefs.getString("scope", null), prefs.getLong("time_stamp", 0), prefs.getString("open_id", ""));
    }

    void save(Context context, Atok token) {
        // apply updates the in-memory preferences at once and writes to disk later, so a load
        // right after save already sees the new token. The refresh token is not touched here.
        SdkPreferences.prefs(context).edit()
                .putString("access_token", token.accessToken)
                .putInt("expires_in", token.expiresIn)
                .putString("scope", token.scope)
                .putLong("time_stamp", token.timeStamp)
                .putString("open_id", token.openId)
                .apply();
    }

    /**
     * Forgets the access token and the refresh token with it.
     */
    void clear(Context context) {
        SdkPreferences.prefs(context).edit()
                .remove("access_token").remove("expires_in").remove("scope").remove("time_stamp")
                .remove("open_id").remove(RefreshTokenCache.KEY)
                .apply();
    }
}
