/*
 * Receives the stored notification as JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface SendNotificationListener {

    void onSuccess(String json);

    void onFailed(String error);
}
