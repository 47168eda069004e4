/*
 * Sends DELETE /clipboard with no body, carrying the access token cached when built; the answer
 * text goes to onReceiveData.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.daltanor.android.nabuopensdk.interfaces.DeleteClipboardListener;

/**
 * Deletes the user's clipboard in the cloud.
 */
class DeleteClipboardRequest extends RequestServer.CloudRequest {

    DeleteClipboardRequest(Context context, DeleteClipboardListener listener) {
        super(context, Method.DELETE, "/clipboard", null, listener::onReceiveData, listener::onReceiveFailed);
    }
}
