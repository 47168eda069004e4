/*
 * Sends GET /bands through RequestServer.send and parses the JSON array into NabuBand objects; a
 * parse failure is converted to text and reported like a network failure.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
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
        send(context, scope, Request.Method.GET, "/bands", null, response -> {
            try {
                // The anonymous TypeReference keeps the list's element type, which List.class
                // alone would lose.
                callback.onReceiveData(MAPPER.readValue(response, new TypeReference<List<NabuBand>>() { }));
            } catch (IOException e) {
                callback.onReceiveFailed(ErrorConverter.convert(e));
            }
        }, callback::onReceiveFailed);
    }
}
