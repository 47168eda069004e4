/*
 * Receives the cached token's scopes as an array, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface ScopeCheckListener {

    void onSuccess(String[] scopes);

    void onFailed(String error);
}
