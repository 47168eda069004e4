/*
 * Declares the callbacks that AppAuthChecker drives; the text in onFailed is either a converted
 * error or the not-authorised message.
 */
package com.daltanor.android.nabuopensdk;

/**
 * Hears whether the cloud has the app authorised for the requested scope: onChecking, then
 * onAuthorized with the granted scopes and onSuccess with the cloud's answer, or
 * onWrongRequestedScope and onFailed, or onFailed alone.
 */
public interface AuthCheckCallback {

    void onChecking();

    void onSuccess(String json);

    void onWrongRequestedScope();

    void onFailed(String error);

    void onAuthorized(String scopes);
}
