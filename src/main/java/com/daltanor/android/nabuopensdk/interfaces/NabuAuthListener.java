/*
 * Hears the outcome of sign-in: a success message or an error text.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface NabuAuthListener {

    void onAuthSuccess(String message);

    void onAuthFailed(String error);
}
