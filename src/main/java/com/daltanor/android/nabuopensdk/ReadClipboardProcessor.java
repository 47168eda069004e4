/*
 * Offers two GET /clipboard calls through RequestServer.send: one with no query for the user's own
 * clipboard, and one with comma-joined user_ids for other users. The answer text goes to the
 * listener.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.ReadClipboardListener;

/**
 * Reads the user's own clipboard, or the public part of other users' clipboards.
 */
class ReadClipboardProcessor extends RequestServer {

    ReadClipboardProcessor(Context context) {
        super(context);
    }

    void readMyClipboard(Context context, String scope, ReadClipboardListener listener) {
        send(context, scope, Request.Method.GET, "/clipboard", null, listener::onReceiveData, listener::onReceiveFailed);
    }

    void readClipboard(Context context, String scope, String[] userIDs, ReadClipboardListener listener) {
        // Query encodes the commas, so ids a and b give /clipboard?user_ids=a%2Cb; an empty array
        // joins to an empty value, which query leaves out.
        send(context, scope, Request.Method.GET, "/clipboard" + query("user_ids", TextUtils.join(",", userIDs)), null,
                listener::onReceiveData, listener::onReceiveFailed);
    }
}
