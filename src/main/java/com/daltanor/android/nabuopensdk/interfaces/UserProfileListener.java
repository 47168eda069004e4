/*
 * Receives the user's profile as raw JSON text, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface UserProfileListener {

    void onReceiveData(String json);

    void onReceiveFailed(String error);
}
