/*
 * Receives the user's bands as parsed objects, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

import com.daltanor.android.nabuopensdk.models.NabuBand;

import java.util.List;

public interface BandListListener {

    void onReceiveData(List<NabuBand> bands);

    void onReceiveFailed(String error);
}
