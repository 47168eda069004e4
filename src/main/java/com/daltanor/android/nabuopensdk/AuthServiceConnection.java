/*
 * Carries the auth request to the utility app's service. Once connected, it stores the service's
 * Messenger and the bound flag on the SDK and sends a CLIENT_AUTH_REQ message carrying the request
 * bundle. The message holds a reply Messenger whose handler runs on the main looper. The reply
 * bundle either names an error or carries the token fields, which go to the SDK's
 * failAuthentication or successAuthentication.
 */
package com.daltanor.android.nabuopensdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.daltanor.android.nabuopensdk.exception.NabuException;

import java.lang.ref.WeakReference;

/**
 * Signs in through the utility app's service: sends it the request bundle and turns its answer, the
 * tokens or an error, into the SDK's success or failure.
 */
class AuthServiceConnection implements ServiceConnection {

    private final NabuOpenSDK sdk;
    private final Bundle request;

    AuthServiceConnection(NabuOpenSDK sdk, Bundle request) {
        this.sdk = sdk;
        this.request = request;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Messenger messenger = new Messenger(service);
        // Stored as a weak reference, so this field alone does not keep the Messenger reachable.
        sdk.messenger = new WeakReference<>(messenger);
        sdk.mBound = true;
        Message message = Message.obtain(null, NabuOpenSDK.CLIENT_AUTH_REQ);
        message.setData(request);
        // The service answers through this Messenger, and the main looper puts the SDK callbacks
        // on the UI thread.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onAnswer));
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            sdk.failAuthentication(e);
        }
    }

    private boolean onAnswer(Message answer) {
        Bundle data = answer.getData();
        String error = data.getString("error");
        // An error key wins over any token fields, and a missing expires_in reads as 0 from
        // getInt.
        if (error != null) {
            sdk.failAuthentication(new NabuException(error));
        } else {
            sdk.successAuthentication(data.getString("access_token"), data.getString("refresh_token"),
                    data.getInt("expires_in"), data.getString("scope"), data.getString("open_id"));
        }
        // Returning true marks the message as handled, so the Handler does not pass it on.
        return true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Lets the SDK drop its connection state when the service goes away.
        sdk.endConnection();
    }
}
