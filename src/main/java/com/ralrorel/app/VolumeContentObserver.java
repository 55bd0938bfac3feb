/*
 * Forwards each content change it observes to listener.
 */
package com.ralrorel.app;

import android.database.ContentObserver;
import android.os.Handler;

public final class VolumeContentObserver extends ContentObserver {
    public MediaLevelListener listener;

    public VolumeContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // listener must be set before the first change arrives, since it is called without a null
        // check.
        listener.onChangeMediaLevel();
    }
}
