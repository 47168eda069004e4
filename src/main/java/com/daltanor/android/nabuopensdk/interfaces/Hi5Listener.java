/*
 * Receives hi5 records as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface Hi5Listener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
