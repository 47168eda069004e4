/*
 * Holds what every cloud fetcher shares: a Jackson mapper, a query builder, and send. Send checks
 * TokenCache and either queues the call at once or first runs AccessTokenRequester to refresh the
 * token. CloudRequest reads the base address and the cached access token when it is built. Success
 * and failure both reach the caller as strings.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Base of the cloud calls: each goes out with a valid access token, refreshed first when it has
 * expired, at the address that the SDK preferences hold.
 */
public class RequestServer {

    /**
     * Shared by the subclasses and AccessTokenRequester; with unknown properties ignored, answers
     * may carry fields the model classes lack.
     */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected RequestServer(Context context) {
    }

    /**
     * Builds a query from name and value pairs, leaving out empty values.
     */
    static String query(Object... pairs) {
        StringBuilder query = new StringBuilder();
        // Arguments alternate name then value, so their count must be even.
        for (int i = 0; i < pairs.length; i += 2) {
            // Null and empty values both drop out, while numbers always appear; ("days", 7,
            // "start_date", null, "end_date", "x y") gives ?days=7&end_date=x%20y.
            String value = pairs[i + 1] == null ? "" : String.valueOf(pairs[i + 1]);
            if (!value.isEmpty()) {
                query.append(query.length() == 0 ? '?' : '&').append(pairs[i]).append('=').append(Uri.encode(value));
            }
        }
        return query.toString();
    }

    /**
     * Sends a call once the access token is valid; the answer's text reaches ok, and a failure of the
     * refresh or of the call reaches failed.
     */
    final void send(final Context context, String scope, final int method, final String path, final String body,
            final Response.Listener<String> ok, final Response.Listener<String> failed) {
        UserIdCallback call = new UserIdCallback() {
            @Override
            public void onSuccess(Atok atok) {
                // Built only here, after the token is valid, because the CloudRequest constructor
                // reads the cached token.
                ContextHolder.getInstance().requestQueue.add(new CloudRequest(context, method, path, body, ok, failed));
            }

            @Override
            public void onFailure(String error) {
                failed.onResponse(error);
            }
        };
        // With a valid token the call is queued at once and scope goes unused; otherwise the
        // refresh runs, and only a successful refresh sends the call.
        if (TokenCache.hasValidToken(context)) {
            call.onSuccess(TokenCache.getInstance().load(context));
        } else {
            AccessTokenRequester.getUserId(context, scope, call);
        }
    }

    /**
     * A call to the cloud carrying the cached access token as its bearer, with an optional JSON body.
     */
    static class CloudRequest extends StringRequest {

        private final String token;
        private final String body;

        CloudRequest(Context context, int method, String path, String body, Response.Listener<String> ok,
                final Response.Listener<String> failed) {
            // ErrorConverter turns Volley errors into text, so failed always receives a string.
            super(method, SdkPreferences.get(context, SdkPreferences.API_URL) + path, ok,
                    error -> failed.onResponse(ErrorConverter.convert(error)));
            Atok atok = TokenCache.getInstance().load(context);
            this.token = atok == null ? "" : atok.accessToken;
            this.body = body;
        }

        @Override
        public Map<String, String> getHeaders() {
            return Collections.singletonMap("Authorization", "Bearer " + token);
        }

        @Override
        public String getBodyContentType() {
            // Every call declares a JSON body type, including a GET with no body.
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // A null body sends no bytes.
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }
    }
}
