/*
 * Marker subtype with no extra state, so equals treats it like any Marker.
 */
package app.playback;

import app.db.CompatUtil;

public final class Checkpoint extends Marker {

  static {
    new CompatUtil(2, false).createHelper();
  }

  public Checkpoint(CompatUtil util) {
    super(util);
  }
}
