/*
 * Sends GET /authorization with the client id and scope through RequestServer.send, so the token
 * is refreshed first if needed. The JSON answer's authorized and scope fields decide which
 * callbacks run.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Asks the cloud whether the user has authorised this app for the requested scope.
 */
class AppAuthChecker extends RequestServer {

    AppAuthChecker(Context context) {
        super(context);
    }

    void check(Context context, String scope, final AuthCheckCallback callback) {
        // Fires before any token or network work, so it comes even when the check later fails.
        callback.onChecking();
        send(context, scope, Request.Method.GET,
                "/authorization" + query("client_id", SdkPreferences.get(context, "CLIENT_ID"), "scope", scope), null,
                response -> {
                    JsonNode answer;
                    try {
                        answer = MAPPER.readTree(response);
                    } catch (IOException e) {
                        callback.onFailed(ErrorConverter.convert(e));
                        return;
                    }
                    // A missing authorized field reads as false, so such an answer counts as not
                    // authorised; on success onAuthorized gets the granted scope text before
                    // onSuccess gets the whole answer.
                    if (answer.path("authorized").asBoolean()) {
                        callback.onAuthorized(answer.path("scope").asText());
                        callback.onSuccess(response);
                    } else {
                        callback.onWrongRequestedScope();
                        callback.onFailed("NOT AUTHORIZED FOR SCOPE");
                    }
                }, callback::onFailed);
    }
}
