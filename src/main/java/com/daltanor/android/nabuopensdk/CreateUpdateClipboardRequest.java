/*
 * Posts the clipboard JSON to /clipboard as a bare CloudRequest. It carries the access token
 * cached when built, with no refresh first. The answer's text is dropped, and onReceiveData is
 * called with no arguments.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.daltanor.android.nabuopensdk.interfaces.CreateUpdateClipboardListener;

import org.json.JSONObject;

/**
 * Stores the user's clipboard in the cloud.
 */
class CreateUpdateClipboardRequest extends RequestServer.CloudRequest {

    CreateUpdateClipboardRequest(Context context, JSONObject clipboard, final CreateUpdateClipboardListener listener) {
        super(context, Method.POST, "/clipboard", clipboard.toString(), response -> listener.onReceiveData(),
                listener::onReceiveFailed);
    }
}
