package com.daltanor.android.nabuopensdk;

import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;

final class NabuOpenSDK$3
        implements UserIdCallback {
    final NabuOpenSDK      sdk;
    final UserIDListener listener;

    NabuOpenSDK$3(NabuOpenSDK nabuopensdk, UserIDListener useridlistener) {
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
