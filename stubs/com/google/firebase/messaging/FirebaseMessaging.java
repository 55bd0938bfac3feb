/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (push messaging). getToken() hands back,
 * through a finished Task, the token that the FirebaseInstanceId stand-in keeps for the install.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Read by the app's merged runnable (ViewTaskRunner kind 5): auto-init is on, and c.c() starts a token sync. */
    public final TokenSync c = new TokenSync();

    public boolean isAutoInitEnabled() {
        return true;
    }

    /** The token sync under its obfuscated name; the stand-in keeps its token locally, so there is nothing to send. */
    public static final class TokenSync {
        public void c() {
        }
    }

    public Task<String> getToken() {
        return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
    }
}
