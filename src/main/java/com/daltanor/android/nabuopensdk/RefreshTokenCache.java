/*
 * Stores the refresh token under refresh_token in SdkPreferences through one shared instance;
 * AccessTokenRequester loads it and treats an empty result as no token.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * The cached refresh token, kept in the SDK's preferences.
 */
class RefreshTokenCache {

    static final String KEY = "refresh_token";

    private static final RefreshTokenCache INSTANCE = new RefreshTokenCache();

    static RefreshTokenCache getInstance() {
        return INSTANCE;
    }

    boolean hasRefreshToken(Context context) {
        // A token that was never saved reads as empty, because SdkPreferences returns an empty
        // default.
        return !TextUtils.isEmpty(load(context));
    }

    String load(Context context) {
        return SdkPreferences.get(context, KEY);
    }

    void save(Context context, Rtok token) {
        SdkPreferences.put(context, KEY, token.refreshToken);
    }
}
