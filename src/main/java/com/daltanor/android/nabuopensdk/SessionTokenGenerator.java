/*
 * Returns a random version 4 UUID string, so each call gives a new 36-character dashed value.
 */
package com.daltanor.android.nabuopensdk;

import java.util.UUID;

/**
 * Makes the random string that ties a request to the utility app to its answer.
 */
final class SessionTokenGenerator {

    private SessionTokenGenerator() {
    }

    static String generate() {
        return UUID.randomUUID().toString();
    }
}
