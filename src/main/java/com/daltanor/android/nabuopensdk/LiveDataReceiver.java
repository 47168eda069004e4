/*
 * Passes the DATA extra's string to the SDK singleton's liveDataCallback.onReceiveData;
 * BandStatusReceiver reads the same key. Broadcasts that arrive while no callback is set are
 * dropped.
 */
package com.daltanor.android.nabuopensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the utility app's answer to enableFitness or disableFitness, JSON in its DATA extra, to the
 * app's LiveDataListener.
 */
class LiveDataReceiver extends BroadcastReceiver {

    static final String DATA = "DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        NabuOpenSDK sdk = NabuOpenSDK.getInstance(context);
        if (sdk.liveDataCallback != null) {
            sdk.liveDataCallback.onReceiveData(intent.getStringExtra(DATA));
        }
    }
}
