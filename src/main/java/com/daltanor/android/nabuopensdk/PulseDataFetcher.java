/*
 * Sends GET /pulse through RequestServer.send with both times always in the query; start 1000 and
 * end 2000 give /pulse?start_time=1000&end_time=2000.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.PulseListener;

/**
 * Fetches the user's pulse records between two times (milliseconds).
 */
class PulseDataFetcher extends RequestServer {

    PulseDataFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, long startTime, long endTime, PulseListener listener) {
        send(context, scope, Request.Method.GET, "/pulse" + query("start_time", startTime, "end_time", endTime), null,
                listener::onReceiveData, listener::onReceiveFailed);
    }
}
