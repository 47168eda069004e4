/*
 * Receives one outcome: a parsed token on success, or an error message.
 */
package com.daltanor.android.nabuopensdk;

/**
 * Hears a token from the cloud: a refreshed access token, or the one that the user id came with.
 */
interface UserIdCallback {

    void onSuccess(Atok atok);

    void onFailure(String error);
}
