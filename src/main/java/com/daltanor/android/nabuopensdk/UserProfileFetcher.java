/*
 * Sends a GET to the profile path with no body, and passes the raw JSON reply or the error text
 * straight to the listener.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.UserProfileListener;

/**
 * Fetches the user's profile.
 */
class UserProfileFetcher extends RequestServer {

    UserProfileFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, UserProfileListener listener) {
        send(context, scope, Request.Method.GET, "/profile", null, listener::onReceiveData, listener::onReceiveFailed);
    }
}
