/*
 * Sends GET /hi5 through RequestServer.send with both times always in the query; start 1000 and
 * end 2000 give /hi5?start_time=1000&end_time=2000.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.Hi5Listener;

/**
 * Fetches the user's Hi5 records between two times (milliseconds).
 */
class Hi5DataFetcher extends RequestServer {

    Hi5DataFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, long startTime, long endTime, Hi5Listener listener) {
        send(context, scope, Request.Method.GET, "/hi5" + query("start_time", startTime, "end_time", endTime), null,
                listener::onReceiveData, listener::onReceiveFailed);
    }
}
