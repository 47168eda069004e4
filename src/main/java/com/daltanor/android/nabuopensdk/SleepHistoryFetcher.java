/*
 * Sends GET /sleep/history through RequestServer.send. Days is always in the query, even 0, while
 * null or empty dates drop out, so 7 with no dates gives /sleep/history?days=7.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.SleepHistoryListener;

/**
 * Fetches the user's sleep records of the last days, optionally narrowed to the days between two date
 * strings.
 */
class SleepHistoryFetcher extends RequestServer {

    SleepHistoryFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, int days, String startDate, String endDate, SleepHistoryListener listener) {
        send(context, scope, Request.Method.GET, "/sleep/history" + query("days", days, "start_date", startDate,
                "end_date", endDate), null, listener::onReceiveData, listener::onReceiveFailed);
    }
}
