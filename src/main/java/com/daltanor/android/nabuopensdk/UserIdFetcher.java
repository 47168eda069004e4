/*
 * Calls the cloud's token-info endpoint and turns its JSON reply into an Atok for the callback;
 * the token's openId names the user.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;

import java.io.IOException;

/**
 * Asks the cloud about the access token; its answer names the user's open id.
 */
class UserIdFetcher extends RequestServer {

    UserIdFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, final UserIdCallback callback) {
        send(context, scope, Request.Method.GET, "/tokeninfo", null, response -> {
            try {
                // A reply that can't be parsed is turned into an error message, so the callback
                // ends in onFailure instead of an exception.
                callback.onSuccess(MAPPER.readValue(response, Atok.class));
            } catch (IOException e) {
                callback.onFailure(ErrorConverter.convert(e));
            }
        }, callback::onFailure);
    }
}
