// Stand-in for Firebase's RemoteMessage: a push message. The app reads nothing from it, so it
// carries nothing here.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
