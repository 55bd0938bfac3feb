/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (one push message): the raw bundle it came
 * in, and the data map that the receiver builds from it on first use.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {

    public Bundle bundle;

    public Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
