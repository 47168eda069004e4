/*
 * Receives pulse records as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface PulseListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
