/*
 * Constant values shared across the app: a tag string and a notification ID.
 */
package com.jalriza;

public class Constants {
    public static String APPLICATION_TAG="com.jalriza.nabuwatercoach";
    public static int WATER_COACH_NOTIFICATION_ID = 1;
}
