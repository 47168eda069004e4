/*
 * Base of the SDK's checked errors; each subclass fixes the message text.
 */
package com.daltanor.android.nabuopensdk.exception;

/**
 * An SDK error; its message is what the listeners receive.
 */
public class NabuException extends Exception {

    public NabuException(String message) {
        super(message);
    }
}
