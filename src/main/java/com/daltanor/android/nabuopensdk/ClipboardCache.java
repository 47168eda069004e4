/*
 * Keeps one process-wide record of the last clipboard triple, so any instance can spot a repeat
 * send of the same data.
 */
package com.daltanor.android.nabuopensdk;

import java.util.Arrays;

/**
 * Remembers the clipboard data last sent; shared by all processors, since each call makes a new one.
 */
class ClipboardCache {

    private static String[] lastSent;

    /**
     * True when the data equals the last sent; otherwise remembers it as sent and returns false.
     */
    boolean checkCache(String message, String privateData, String publicData) {
        String[] data = {message, privateData, publicData};
        // Comparing and storing under one class lock means two threads sending the same data
        // cannot both get false.
        synchronized (ClipboardCache.class) {
            // Arrays.equals compares element by element and treats nulls in the same places as
            // equal; the first call compares against null and returns false.
            if (Arrays.equals(data, lastSent)) {
                return true;
            }
            lastSent = data;
            return false;
        }
    }
}
