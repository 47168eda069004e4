/*
 * Sends one GET to the sleep path of the cloud API with the four bounds in its query string, and
 * hands the listener either the raw response text or the error text.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.SleepTrackerListener;

/**
 * Fetches the user's sleep records between two times (milliseconds), optionally narrowed to the days
 * between two date strings.
 */
class SleepTrackerFetcher extends RequestServer {

    SleepTrackerFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, long startTime, long endTime, String startDate, String endDate,
            SleepTrackerListener listener) {
        send(context, scope, Request.Method.GET, "/sleep" + query("start_time", startTime, "end_time", endTime,
                "start_date", startDate, "end_date", endDate), null, listener::onReceiveData, listener::onReceiveFailed);
    }
}
