/*
 * Receives clipboard contents as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface ReadClipboardListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
