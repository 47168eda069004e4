/*
 * Holds the single Volley RequestQueue shared by every cloud call; init must run before any
 * request is added, since the queue starts out null.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley queue that every cloud call goes through.
 */
final class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    RequestQueue requestQueue;

    static ContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the queue once, on the application's context.
     */
    synchronized void init(Context context) {
        if (requestQueue == null) {
            // Built on the application context so the queue holds no activity, and later init
            // calls keep the first queue.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
