/*
 * Receives sleep history as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface SleepHistoryListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
