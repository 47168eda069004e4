/*
 * Receives the parsed band list from BandListFetcher, or the text of any refresh, call or parse
 * failure.
 */
package com.daltanor.android.nabuopensdk;

import com.daltanor.android.nabuopensdk.models.NabuBand;

import java.util.List;

/**
 * Hears the bands that the cloud holds for the user.
 */
interface BandListCallback {

    void onReceiveData(List<NabuBand> bands);

    void onReceiveFailed(String error);
}
