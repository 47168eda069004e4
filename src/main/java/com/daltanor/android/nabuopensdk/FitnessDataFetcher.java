/*
 * Offers two GET /fitness calls through RequestServer.send, one keyed by a since time and one by
 * start and end times. Null or empty date strings are left out of the query, and the raw answer
 * text goes to the listener.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.FitnessListener;

/**
 * Fetches the user's fitness records since a time, or between two times (milliseconds), optionally
 * narrowed to the days between two date strings.
 */
class FitnessDataFetcher extends RequestServer {

    FitnessDataFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, long timestamp, String startDate, String endDate,
            FitnessListener listener) {
        // A long is never empty, so since is always sent, even as 0; since 0 with no dates gives
        // /fitness?since=0.
        send(context, scope, Request.Method.GET,
                "/fitness" + query("since", timestamp, "start_date", startDate, "end_date", endDate), null,
                listener::onReceiveData, listener::onReceiveFailed);
    }

    void fetch(Context context, String scope, long startTime, long endTime, String startDate, String endDate,
            FitnessListener listener) {
        send(context, scope, Request.Method.GET, "/fitness" + query("start_time", startTime, "end_time", endTime,
                "start_date", startDate, "end_date", endDate), null, listener::onReceiveData, listener::onReceiveFailed);
    }
}
