/*
 * Stateless value type with one shared INSTANCE created when the class loads; the constructor
 * ignores its argument.
 */
package app.playback;

import app.common.CompareUtils;
import app.db.CompatUtil;

public final class Defaults {
  public static final Defaults INSTANCE;

  static {
    CompatUtil util = new CompatUtil(3, false);
    INSTANCE = new Defaults(util);
    CompareUtils.keyOf(0);
    CompareUtils.keyOf(1);
    CompareUtils.keyOf(2);
  }

  public Defaults(CompatUtil util) {}

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Defaults)) {
      return false;
    }
    Defaults other = (Defaults) obj;
    other.getClass();
    return !CompareUtils.areEqual(null, null) || !CompareUtils.areEqual(null, null) ? false : true;
  }

  @Override
  public final int hashCode() {
    // A constant hash stays consistent with equals whatever equals returns, at the cost of every
    // instance landing in one bucket.
    return 0;
  }

}
