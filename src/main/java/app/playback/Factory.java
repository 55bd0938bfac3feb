/*
 * Abstract producer of a Payload; Request calls create() on its first metadata entry.
 */
package app.playback;

import app.parcel.Payload;

public abstract class Factory {
    public abstract Payload create();
}
