/*
 * Lets the sign-in fragment report its end to the hosting activity: the redirect's token fields,
 * or the exception that stopped it.
 */
package com.daltanor.android.nabuopensdk;

/**
 * The activity hosting FragmentWebView hears how the sign-in page ended.
 */
interface FragmentWebViewListener {

    void onAuthSuccess(String accessToken, String refreshToken, int expiresIn, String scope, String openId);

    void onAuthFailed(Exception e);
}
