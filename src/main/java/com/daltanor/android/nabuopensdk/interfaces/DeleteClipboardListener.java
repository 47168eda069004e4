/*
 * Receives the cloud's raw JSON reply to a clipboard delete, or an error.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface DeleteClipboardListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
