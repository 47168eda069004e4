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
    public final void onReceiveData(Atok atok) {
        listener.onReceiveData(atok.userId);
    }

    @Override
    public final void onReceiveFailed(String s) {
        listener.onReceiveFailed(s);
    }
}
