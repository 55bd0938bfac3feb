/*
 * Immutable description of a load, holding a URI, cache key, track list, metadata list and
 * millisecond timestamp, with value equality over those fields. The constructor finishes only when
 * metadata is empty; otherwise it takes the first entry as a Factory, calls create(), then throws
 * a NullPointerException.
 */
package app.playback;

import android.net.Uri;

import app.collect.ArrayImmutableList;
import app.collect.ImmutableLists;
import app.collect.ListBuilder;
import app.common.CompareUtils;
import app.keys.KeyUtils;

import java.util.List;

public final class Request {

  public final Uri uri;

  public final String cacheKey;

  public final List tracks;

  public final ArrayImmutableList metadata;

  public final long timestampMs;

  static {
    KeyUtils.keysOf(0, 1, 2, 3, 4);
    CompareUtils.keyOf(5);
    CompareUtils.keyOf(6);
    CompareUtils.keyOf(7);
  }

  public Request(Uri uri, List tracks, ArrayImmutableList metadata, long timestampMs) {
    this.uri = uri;
    this.cacheKey = ViewerGesture.textOf(null);
    this.tracks = tracks;
    this.metadata = metadata;
    ListBuilder builder = ImmutableLists.builder();
    if (metadata.size() > 0) {
      Factory factory = (Factory) metadata.get(0);
      factory.create();
      throw null;
    }
    builder.build();
    this.timestampMs = timestampMs;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Request)) {
      return false;
    }
    Request request = (Request) obj;
    return !uri.equals(request.uri) || !CompareUtils.areEqual(cacheKey, request.cacheKey) || !CompareUtils.areEqual(null, null) || !CompareUtils.areEqual(null, null) || !tracks.equals(request.tracks) || !CompareUtils.areEqual(null, null) || !metadata.equals(request.metadata) || !CompareUtils.areEqual(null, null) || !Long.valueOf(timestampMs).equals(Long.valueOf(request.timestampMs)) ? false : true;
  }

  @Override
  public final int hashCode() {
    int result = uri.hashCode() * 31;
    // 29791 is 31 cubed and 961 below is 31 squared; a null cacheKey contributes 0.
    int withKey = (result + (cacheKey == null ? 0 : cacheKey.hashCode())) * 29791;
    int withTracks = (tracks.hashCode() + withKey) * 961;
    // The 31 * 31L switches the arithmetic to long before timestampMs is added, and the cast keeps
    // the low 32 bits, so timestamps 0 and 4294967296 give the same hash.
    return (int) ((metadata.hashCode() + withTracks) * 31 * 31L + timestampMs);
  }
}
