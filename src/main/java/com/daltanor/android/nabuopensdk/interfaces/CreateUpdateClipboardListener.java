/*
 * Hears whether a clipboard write succeeded; success carries no payload.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface CreateUpdateClipboardListener {

    /**
     * The clipboard is stored, or was already stored with the same data.
     */
    void onReceiveData();

    void onReceiveFailed(String error);
}
