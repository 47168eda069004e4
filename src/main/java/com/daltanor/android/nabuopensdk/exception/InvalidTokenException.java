/*
 * Carries the fixed message that listeners receive when no usable token is cached.
 */
package com.daltanor.android.nabuopensdk.exception;

/**
 * No access token, nor a refresh token to get one, is cached.
 */
public class InvalidTokenException extends NabuException {

    public InvalidTokenException() {
        super("INVALID TOKEN");
    }
}
