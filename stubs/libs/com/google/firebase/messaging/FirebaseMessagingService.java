// Stand-in for Firebase's FirebaseMessagingService: a Service that, started with the
// com.google.firebase.MESSAGING_EVENT action (the app's manifest filter for it), hands a
// RemoteMessage to onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(new RemoteMessage());
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "FirebaseMessagingService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
