/*
 * Receives Firebase Cloud Messaging pushes for the app and takes no action on any message payload.
 */
package ru.briravik.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = FCMService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Incoming messages are ignored.
    }

}
