/*
 * Binder carrying a reference to the MediaPlayerService it was built with, for clients that bind
 * to it.
 */
package com.ralrorel.app;

import android.os.Binder;

public final class MediaPlayerBinder extends Binder {
    public final MediaPlayerService service;

    public MediaPlayerBinder(MediaPlayerService serviceRef) {
        super();
        this.service = serviceRef;
    }
}
