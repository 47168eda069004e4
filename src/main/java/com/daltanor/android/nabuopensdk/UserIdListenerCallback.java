/*
 * Adapts a token callback to the public user id listener. On success it passes on only the token's
 * open id; on failure it passes the error text unchanged.
 */
package com.daltanor.android.nabuopensdk;

import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;

final class UserIdListenerCallback
        implements UserIdCallback {
    final NabuOpenSDK sdk;
    final UserIDListener listener;

    UserIdListenerCallback(NabuOpenSDK sdk, UserIDListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Atok atok) {
        listener.onReceiveData(atok.openId);
    }

    @Override
    public final void onFailure(String error) {
        listener.onReceiveFailed(error);
    }
}
