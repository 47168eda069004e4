/*
 * Sends GET /fitness/history through RequestServer.send. Days is always in the query, even 0,
 * while null or empty dates drop out, so 7 with no dates gives /fitness/history?days=7.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.FitnessHistoryListener;

/**
 * Fetches the user's fitness records of the last days, optionally narrowed to the days between two date
 * strings.
 */
class FitnessHistoryFetcher extends RequestServer {

    FitnessHistoryFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, int days, String startDate, String endDate, FitnessHistoryListener listener) {
        send(context, scope, Request.Method.GET, "/fitness/history" + query("days", days, "start_date", startDate,
                "end_date", endDate), null, listener::onReceiveData, listener::onReceiveFailed);
    }
}
