/*
 * Holds only the refresh token string, which RefreshTokenCache.save writes to preferences.
 */
package com.daltanor.android.nabuopensdk;

/**
 * Refresh token, traded with the cloud for a new access token.
 */
class Rtok {

    protected String refreshToken;

    Rtok(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
