/*
 * Receives the signed-in user's open id, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface UserIDListener {

    void onReceiveData(String userId);

    void onReceiveFailed(String error);
}
