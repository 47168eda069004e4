/*
 * Receives fitness history as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface FitnessHistoryListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
