/*
 * Passes the NabuBand list from the BAND_LIST extra to the SDK singleton's bandListCallback.
 */
package com.daltanor.android.nabuopensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltanor.android.nabuopensdk.models.NabuBand;

/**
 * Hands the bands connected to the utility app, parcelled in its BAND_LIST extra, to the app's
 * BandListListener.
 */
class BandListReceiver extends BroadcastReceiver {

    static final String BAND_LIST = "BAND_LIST";

    @Override
    public void onReceive(Context context, Intent intent) {
        NabuOpenSDK sdk = NabuOpenSDK.getInstance(context);
        // The callback is read on each broadcast, so broadcasts arriving while none is set are
        // dropped.
        if (sdk.bandListCallback != null) {
            sdk.bandListCallback.onReceiveData(intent.<NabuBand>getParcelableArrayListExtra(BAND_LIST));
        }
    }
}
