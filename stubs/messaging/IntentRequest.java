/* Stand-in for a messaging library's pending intent request (invented name); only the members that app/task/ProgressRunnable kind 15 reads, a kind that nothing in the app builds. */
package messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class IntentRequest {
    public Intent intent;
    public TaskCompletionSource taskSource;
}
