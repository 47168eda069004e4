/*
 * Watches each navigation of the sign-in page and takes over only a URL whose fragment has a state
 * parameter. It reparses that fragment as a query to read its fields. The state must match the one
 * FragmentWebView holds before the error or token fields are used. Any other URL loads normally.
 */
package com.daltanor.android.nabuopensdk;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltanor.android.nabuopensdk.exception.NabuException;

/**
 * Reads the sign-in page's redirect, whose fragment holds the state it was given and either the tokens
 * or an error.
 */
class OAuthWebViewClient extends WebViewClient {

    private final FragmentWebView fragment;

    OAuthWebViewClient(FragmentWebView fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String answer = Uri.parse(url).getEncodedFragment();
        if (answer == null || fragment.listener == null) {
            return false;
        }
        // The ? prefix lets Uri read the fragment's pairs as a query; #state=s&error=denied gives
        // state s and error denied.
        Uri params = Uri.parse("?" + answer);
        String state = params.getQueryParameter("state");
        if (state == null) {
            return false;
        }
        String error = params.getQueryParameter("error");
        // A mismatched state fails before the error or tokens are read, so a redirect meant for
        // another request cannot complete this sign-in.
        if (!state.equals(fragment.state)) {
            fragment.listener.onAuthFailed(new NabuException("INVALID STATE"));
        } else if (error != null) {
            fragment.listener.onAuthFailed(new NabuException(error));
        } else {
            fragment.listener.onAuthSuccess(params.getQueryParameter("access_token"),
                    params.getQueryParameter("refresh_token"), Integer.parseInt(params.getQueryParameter("expires_in")),
                    params.getQueryParameter("scope"), params.getQueryParameter("open_id"));
        }
        // Returning true stops the WebView from loading the redirect itself.
        return true;
    }
}
