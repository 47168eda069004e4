/*
 * Runs the refresh-token grant. It reads the refresh token from RefreshTokenCache and posts it as
 * form fields, with the client id and any scope, to /oauth/token at API_URL. It parses the answer
 * into an Atok and stores it in TokenCache before calling back. RequestServer.send calls it
 * whenever the cached access token is not valid, so every cloud call can depend on it.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daltanor.android.nabuopensdk.exception.InvalidTokenException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Trades the cached refresh token for a new access token.
 */
class AccessTokenRequester {

    /**
     * Caches the new token, stamped with the time it came, and hands it to the callback; a missing or
     * refused refresh token reaches onFailure.
     */
    static void getUserId(final Context context, String scope, final UserIdCallback callback) {
        String refreshToken = RefreshTokenCache.getInstance().load(context);
        // No request is sent when nothing is cached, since SdkPreferences.get returns an empty
        // string for a missing key.
        if (refreshToken.isEmpty()) {
            callback.onFailure(ErrorConverter.convert(new InvalidTokenException()));
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", SdkPreferences.get(context, "CLIENT_ID"));
        if (scope != null) {
            params.put("scope", scope);
        }
        String url = SdkPreferences.get(context, SdkPreferences.API_URL) + "/oauth/token";
        // Each path below ends in exactly one callback: a parse error, a network error or success.
        ContextHolder.getInstance().requestQueue.add(new StringRequest(Request.Method.POST, url, response -> {
            Atok atok;
            try {
                atok = RequestServer.MAPPER.readValue(response, Atok.class);
            } catch (IOException e) {
                callback.onFailure(ErrorConverter.convert(e));
                return;
            }
            // The local arrival time is stamped before caching, so the cached token records when
            // it was received.
            atok.timeStamp = System.currentTimeMillis();
            TokenCache.getInstance().save(context, atok);
            callback.onSuccess(atok);
        }, error -> callback.onFailure(ErrorConverter.convert(error))) {
            // StringRequest sends these params as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
