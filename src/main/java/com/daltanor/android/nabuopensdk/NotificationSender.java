/*
 * Serialises the notification with the shared Jackson mapper and posts it to /notifications
 * through the inherited send, which refreshes the token first if needed.
 */
package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.android.volley.Request;
import com.daltanor.android.nabuopensdk.interfaces.SendNotificationListener;
import com.daltanor.android.nabuopensdk.models.NabuNotification;
import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Sends a notification through the cloud to the user's band.
 */
class NotificationSender extends RequestServer {

    NotificationSender(Context context) {
        super(context);
    }

    void send(Context context, String scope, NabuNotification notification, SendNotificationListener listener) {
        String json;
        try {
            // A serialisation failure ends the call here, before any token or network work.
            json = MAPPER.writeValueAsString(notification);
        } catch (JsonProcessingException e) {
            listener.onFailed(ErrorConverter.convert(e));
            return;
        }
        send(context, scope, Request.Method.POST, "/notifications", json, listener::onSuccess, listener::onFailed);
    }
}
