/*
 * Carries the fixed message that listeners receive when arguments are refused before any request
 * is made.
 */
package com.daltanor.android.nabuopensdk.exception;

/**
 * The caller's arguments can't make a request: an empty input or a range whose start lies after its end.
 */
public class ValidationException extends NabuException {

    public ValidationException() {
        super("INVALID INPUT");
    }
}
