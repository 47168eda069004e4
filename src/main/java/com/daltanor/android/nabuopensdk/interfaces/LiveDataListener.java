/*
 * Has three callbacks: answers and band status arrive as JSON text, and failures arrive as an
 * error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

/**
 * Hears the utility app's answers to enableFitness and disableFitness, and the status of its bands.
 */
public interface LiveDataListener {

    void onReceiveData(String json);

    void onBandStatus(String json);

    void onError(String error);
}
