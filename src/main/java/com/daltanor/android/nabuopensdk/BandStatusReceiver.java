/*
 * Passes the DATA extra's string, the key LiveDataReceiver defines, to the SDK singleton's
 * liveDataCallback as a band status; the broadcast is dropped when no callback is set.
 */
package com.daltanor.android.nabuopensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a band's status from the utility app, JSON in its DATA extra, to the app's LiveDataListener.
 */
class BandStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NabuOpenSDK sdk = NabuOpenSDK.getInstance(context);
        if (sdk.liveDataCallback != null) {
            sdk.liveDataCallback.onBandStatus(intent.getStringExtra(LiveDataReceiver.DATA));
        }
    }
}
