/*
 * Decides whether a cloud call may go ahead, and accepts an expired access token as long as a
 * cached refresh token can replace it.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

/**
 * The SDK's gate before a cloud call.
 */
final class TokenChecker {

    private TokenChecker() {
    }

    /**
     * True while a valid access token, or a refresh token to get a new one, is cached.
     */
    static boolean hasValidToken(Context context) {
        return TokenCache.hasValidToken(context) || RefreshTokenCache.getInstance().hasRefreshToken(context);
    }
}
