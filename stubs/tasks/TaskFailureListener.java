/* Stand-in for the auth library's failure listener of a token refresh (invented name); only what app/async/DispatchRunnable kind 3 uses, a kind that nothing in the app builds. */
package tasks;

import com.google.android.gms.tasks.OnFailureListener;

public final class TaskFailureListener implements OnFailureListener {
    public TaskFailureListener(Object owner, int kind) {
    }

    @Override
    public void onFailure(Exception e) {
    }
}
