package com.daltanor.android.nabuopensdk;

import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;

final class UserIdListenerCallback
        implements UserIdCallback {
    final NabuOpenSDK      sdk;
    final UserIDListener listener;

    UserIdListenerCallback(NabuOpenSDK nabuopensdk, UserIDListener useridlistener) {
        sdk = nabuopensdk;
        listener = useridlistener;
    }

    @Override
    public final void onSuccess(Atok atok) {
        listener.onReceiveData(atok.openId);
    }

    @Override
    public final void onFailure(String s) {
        listener.onReceiveFailed(s);
    }
}
