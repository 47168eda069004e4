/*
 * Receives fitness records as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface FitnessListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
