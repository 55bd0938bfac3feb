/* Stand-in for a messaging library's intent handler (invented name); only the call that app/async/TaskRunner kind 9 makes, a kind that nothing in the app builds. */
package app.messaging;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
