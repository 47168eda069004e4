/*
 * Maps failures to the text every listener in the SDK receives.
 */
package com.daltanor.android.nabuopensdk;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * Turns an exception into the text that the listeners receive.
 */
final class ErrorConverter {

    private ErrorConverter() {
    }

    /**
     * A cloud answer gives its status and body, any other exception its message.
     */
    static String convert(Exception e) {
        // Only a VolleyError with a network response has a status; for example, a 401 with body
        // {"error":"x"} becomes HTTP 401: {"error":"x"}.
        NetworkResponse response = e instanceof VolleyError ? ((VolleyError) e).networkResponse : null;
        if (response != null) {
            return "HTTP " + response.statusCode + ": " + new String(response.data, StandardCharsets.UTF_8);
        }
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
