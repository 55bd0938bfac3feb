/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id). No push service is
 * reachable from here, so the token is made here: a random UUID, kept in the app's preferences for
 * the install, handed back as it is (getToken) or through a finished Task (getInstanceId).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    public synchronized String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        return Tasks.forResult((InstanceIdResult) () -> token);
    }

    // getInstance() takes no Context, so the stand-in asks the process for its Application.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    // Read by app/task/ProgressRunnable kind 16 (a start of the token sync when auto-init is on), a kind that
    // nothing in the app builds: this stand-in keeps auto-init off and has no sync to start.
    public final AutoInit h = new AutoInit();

    public void k() {
    }

    public static final class AutoInit {
        public boolean c() {
            return false;
        }
    }
}
