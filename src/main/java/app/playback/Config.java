/*
 * Immutable copy of a ConfigBuilder's position and speed bounds, compared field by field with ==
 * and hashed by the usual 31-multiplier chain.
 */
package app.playback;

import app.common.CompareUtils;

public final class Config {

  public final long positionUs;
  public final float minSpeed;
  public final float maxSpeed;

  static {
    new ConfigBuilder().build();
    CompareUtils.keyOf(0);
    CompareUtils.keyOf(1);
    CompareUtils.keyOf(2);
    CompareUtils.keyOf(3);
    CompareUtils.keyOf(4);
  }

  public Config(ConfigBuilder builder) {
    long position = builder.positionUs;
    float min = builder.minSpeed;
    float max = builder.maxSpeed;
    this.positionUs = position;
    this.minSpeed = min;
    this.maxSpeed = max;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Config)) {
      return false;
    }
    Config other = (Config) obj;
    return this.positionUs == other.positionUs && minSpeed == other.minSpeed && maxSpeed == other.maxSpeed;
  }

  @Override
  public final int hashCode() {
    long position = this.positionUs;
    // The cast keeps only the low 32 bits of this long constant, and the result enters the hash
    // chain twice as a fixed term.
    int offset = (int) -9223372034707292159L;
    float min = this.minSpeed;
    // Both 0.0f and -0.0f hash to 0 here, which matches equals, where == also treats them as
    // equal; other values use their raw float bits.
    int result = ((((int) (position ^ (position >>> 32)) * 31 + offset) * 31 + offset) * 31 + (min != 0.0f ? Float.floatToIntBits(min) : 0)) * 31;
    float max = this.maxSpeed;
    return result + (max != 0.0f ? Float.floatToIntBits(max) : 0);
  }
}
