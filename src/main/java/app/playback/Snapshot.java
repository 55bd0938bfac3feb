/*
 * Immutable bundle of one playback session's id, Checkpoint, Request, Config, PlaybackState and
 * Defaults, with value equality across all six fields. hashCode needs sessionId, checkpoint,
 * config and state to be non-null and null-checks only request; equals likewise dereferences
 * checkpoint and config directly.
 */
package app.playback;

import com.ralrorel.app.PlaybackState;

import app.collect.ArrayImmutableList;
import app.collect.ImmutableLists;
import app.collect.ListCursor;
import app.common.CompareUtils;
import app.db.CompatUtil;
import app.keys.KeyUtils;

import java.util.Collections;

public final class Snapshot {

  public final String sessionId;

  public final Request request;

  public final Config config;

  public final PlaybackState state;

  public final Checkpoint checkpoint;

  public final Defaults defaults;

  static {
    CompatUtil util = new CompatUtil(2, false);
    ListCursor stub = ImmutableLists.EMPTY_CURSOR;
    ArrayImmutableList emptyS = ArrayImmutableList.EMPTY;
    Collections.emptyList();
    ArrayImmutableList emptyS1 = ArrayImmutableList.EMPTY;
    ConfigBuilder builder = new ConfigBuilder();
    Defaults defaults = Defaults.INSTANCE;
    util.createHelper();
    builder.build();
    PlaybackState emptyState = PlaybackState.EMPTY;
    KeyUtils.keysOf(0, 1, 2, 3, 4);
    CompareUtils.keyOf(5);
  }

  /**
   * Parameter order differs from field order: checkpoint comes second, before request.
   */
  public Snapshot(String sessionId, Checkpoint checkpoint, Request request, Config config, PlaybackState state, Defaults defaults) {
    this.sessionId = sessionId;
    this.request = request;
    this.config = config;
    this.state = state;
    this.checkpoint = checkpoint;
    this.defaults = defaults;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Snapshot)) {
      return false;
    }
    Snapshot other = (Snapshot) obj;
    return !CompareUtils.areEqual(sessionId, other.sessionId) || !checkpoint.equals(other.checkpoint) || !CompareUtils.areEqual(request, other.request) || !config.equals(other.config) || !CompareUtils.areEqual(state, other.state) || !CompareUtils.areEqual(defaults, other.defaults) ? false : true;
  }

  @Override
  public final int hashCode() {
    // Each step adds one part and multiplies by 31, so if every part hashes to 1 the running value
    // goes 31, 992, 30783, 954304 and finally 29583455.
    int result = sessionId.hashCode() * 31;
    int withRequest = (result + (request != null ? request.hashCode() : 0)) * 31;
    int withConfig = (config.hashCode() + withRequest) * 31;
    int withCheckpoint = (checkpoint.hashCode() + withConfig) * 31;
    int withState = (state.hashCode() + withCheckpoint) * 31;
    // defaults is left out of the hash; equal snapshots still hash alike because the hash uses
    // only fields that equals also compares.
    defaults.getClass();
    return withState;
  }
}
