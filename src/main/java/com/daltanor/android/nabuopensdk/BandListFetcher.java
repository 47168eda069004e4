package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;

/**
 * Fetches the user's bands from the cloud.
 */
class BandListFetcher extends RequestServer {

    BandListFetcher(Context context) {
        super(context);
    }

    void fetch(Context context, String scope, final BandListCallback callback) {
        send(context, scope, Request.Method.GET, "/bands", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<NabuBand> bands;
                try {
                    bands = MAPPER.readValue(response, new TypeReference<List<NabuBand>>() { });
                } catch (IOException e) {
                    callback.onReceiveFailed(ErrorConverter.convert(e));
                    return;
                }
                callback.onReceiveData(bands);
            }
        }, callback::onReceiveFailed);
    }
}
