/*
 * Holds four whole-number targets that Jackson maps to JSON keys; sleepMinutes is written as
 * sleep_minutes.
 */
package com.daltanor.android.nabuopensdk.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Daily goals written to the band through the utility app as JSON.
 */
public class NabuGoal {
    @JsonProperty("steps")
    public int steps;
    @JsonProperty("calories")
    public int calories;
    @JsonProperty("distance")
    public int distance;
    @JsonProperty("sleep_minutes")
    public int sleepMinutes;
}
