package com.daltanor.android.nabuopensdk;

/**
 * Hears whether the cloud has authorised the app for the requested scope.
 */
public interface AuthCheckCallback {

    /**
     * The question is on its way to the cloud.
     */
    void onChecking();

    /**
     * The app is authorised for the requested scope; json is the cloud's answer.
     */
    void onSuccess(String json);

    /**
     * The app is authorised, but not for all of the requested scope; onFailed follows.
     */
    void onWrongRequestedScope();

    void onFailed(String error);

    /**
     * The scopes granted to the app, before onSuccess.
     */
    void onAuthorized(String scopes);
}
