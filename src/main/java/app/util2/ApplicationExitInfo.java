/*
 * Immutable value describing one process exit: the process id and name, reason and importance
 * codes, two memory sizes, a timestamp, an optional trace file and an optional w0_2 value, all set
 * once in the constructor. processName is dereferenced in both equals and hashCode, so it must be
 * non-null. traceFile and buildIdMappingForArch may be null.
 */
package app.util2;

import T1.b0_2;
import T1.w0_2;

public final class ApplicationExitInfo extends b0_2 {

  public final int pid;

  public final String processName;

  public final int reasonCode;

  public final int importance;

  public final long pss;

  public final long rss;

  public final long timestamp;

  public final String traceFile;

  /**
   * May be null; when it is present, equals and hashCode both reach into its a field.
   */
  public final w0_2 buildIdMappingForArch;

  public ApplicationExitInfo(
      int pid,
      String processName,
      int reasonCode,
      int importance,
      long pss,
      long rss,
      long timestamp,
      String traceFile,
      w0_2 buildIdMappingForArch) {
    this.pid = pid;
    this.processName = processName;
    this.reasonCode = reasonCode;
    this.importance = importance;
    this.pss = pss;
    this.rss = rss;
    this.timestamp = timestamp;
    this.traceFile = traceFile;
    this.buildIdMappingForArch = buildIdMappingForArch;
  }

  @Override
  public final String toString() {
    return "ApplicationExitInfo{"
        + "pid=" + pid + ", "
        + "processName=" + processName + ", "
        + "reasonCode=" + reasonCode + ", "
        + "importance=" + importance + ", "
        + "pss=" + pss + ", "
        + "rss=" + rss + ", "
        + "timestamp=" + timestamp + ", "
        + "traceFile=" + traceFile + ", "
        + "buildIdMappingForArch=" + buildIdMappingForArch
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    boolean value;
    if (o == this) {
      return true;
    }
    if (o instanceof ApplicationExitInfo) {
      ApplicationExitInfo that = (ApplicationExitInfo) o;
      // The ints and longs compare by value, processName by equals, and traceFile null-aware.
      value = this.pid == that.pid
          && this.processName.equals(that.processName)
          && this.reasonCode == that.reasonCode
          && this.importance == that.importance
          && this.pss == that.pss
          && this.rss == that.rss
          && this.timestamp == that.timestamp
          && (this.traceFile == null
          ? that.traceFile == null
          : this.traceFile.equals(that.traceFile))
          && (this.buildIdMappingForArch == null
          ? that.buildIdMappingForArch == null
          : that.buildIdMappingForArch != null
          && this.buildIdMappingForArch.a.equals(that.buildIdMappingForArch.a));
      return value;
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003-then-xor chain as CrashlyticsReport, one step per field in
   * declaration order, with null fields contributing 0.
   */
  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= pid;
    h$ *= 1000003;
    h$ ^= processName.hashCode();
    h$ *= 1000003;
    h$ ^= reasonCode;
    h$ *= 1000003;
    h$ ^= importance;
    h$ *= 1000003;
    // Folds the 64-bit value into 32 bits by xoring the high half into the low half, as
    // Long.hashCode does. For example, pss = 0x1_00000002 gives 1 ^ 0x1_00000002, whose low 32
    // bits are 3.
    h$ ^= (int) ((pss >>> 32) ^ pss);
    h$ *= 1000003;
    h$ ^= (int) ((rss >>> 32) ^ rss);
    h$ *= 1000003;
    h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
    h$ *= 1000003;
    h$ ^= (traceFile == null) ? 0 : traceFile.hashCode();
    h$ *= 1000003;
    h$ ^= (buildIdMappingForArch == null) ? 0 : buildIdMappingForArch.a.hashCode();
    return h$;
  }

}
