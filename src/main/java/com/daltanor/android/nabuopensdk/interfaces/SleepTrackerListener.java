/*
 * Receives sleep records as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface SleepTrackerListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
