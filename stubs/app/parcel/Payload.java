/* Stand-in for a library class under an invented name: what an app/playback/Factory creates. */
package app.parcel;

public abstract class Payload {
}
