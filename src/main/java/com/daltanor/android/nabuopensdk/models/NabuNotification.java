/*
 * Holds a title and a message that Jackson writes under JSON keys of the same names.
 */
package com.daltanor.android.nabuopensdk.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A notification the cloud delivers to the user's band, sent as JSON.
 */
public class NabuNotification {
    @JsonProperty("title")
    public String title;
    @JsonProperty("message")
    public String message;
}
