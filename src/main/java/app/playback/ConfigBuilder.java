/*
 * Mutable staging for Config: fields start at -Long.MAX_VALUE and -Float.MAX_VALUE, and build()
 * copies them into an immutable Config.
 */
package app.playback;

public final class ConfigBuilder {

  public long positionUs;
  public float minSpeed;
  public float maxSpeed;

  public ConfigBuilder() {
    this.positionUs = -9223372036854775807L;
    this.minSpeed = -3.4028235E38f;
    this.maxSpeed = -3.4028235E38f;
  }

  public final Config build() {
    return new Config(this);
  }
}
