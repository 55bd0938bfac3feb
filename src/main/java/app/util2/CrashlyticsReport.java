/*
 * Immutable value holding the ten fields of one report, all set once in the constructor. Equality,
 * hashing and text are built field by field over all ten. It extends v0_2 and is registered next
 * to it in PageSpread. Four fields may be null and are handled null-aware. The other reference
 * fields are dereferenced directly in equals and hashCode, so they must be non-null.
 */
package app.util2;

import T1.C_2;
import T1.F_2;
import T1.v0_2;

public final class CrashlyticsReport extends v0_2 {

  public final String sdkVersion;

  public final String gmpAppId;

  public final int platform;

  public final String installationUuid;

  /**
   * This field, session, ndkPayload and appExitInfo may be null; equals matches a null only with
   * another null, and hashCode folds a null in as 0.
   */
  public final String firebaseInstallationId;

  public final String buildVersion;

  public final String displayVersion;

  public final F_2 session;

  public final C_2 ndkPayload;

  public final ApplicationExitInfo appExitInfo;

  public CrashlyticsReport(
            String sdkVersion,
            String gmpAppId,
            int platform,
            String installationUuid,
            String firebaseInstallationId,
            String buildVersion,
            String displayVersion,
            F_2 session,
            C_2 ndkPayload,
            ApplicationExitInfo appExitInfo) {
    this.sdkVersion = sdkVersion;
    this.gmpAppId = gmpAppId;
    this.platform = platform;
    this.installationUuid = installationUuid;
    this.firebaseInstallationId = firebaseInstallationId;
    this.buildVersion = buildVersion;
    this.displayVersion = displayVersion;
    this.session = session;
    this.ndkPayload = ndkPayload;
    this.appExitInfo = appExitInfo;
  }

  /**
   * A reference to this object returns true first. Otherwise every field must match: ints by
   * value, strings and objects by equals. The chain is evaluated left to right, so the first
   * mismatch ends the comparison.
   */
  @Override
  public final boolean equals(Object o) {
    boolean value;
    if (o == this) {
      return true;
    }
    if (o instanceof CrashlyticsReport) {
      CrashlyticsReport that = (CrashlyticsReport) o;
      value = this.sdkVersion.equals(that.sdkVersion)
          && this.gmpAppId.equals(that.gmpAppId)
          && this.platform == that.platform
          && this.installationUuid.equals(that.installationUuid)
          && (this.firebaseInstallationId == null
          ? that.firebaseInstallationId == null
          : this.firebaseInstallationId.equals(that.firebaseInstallationId))
          && this.buildVersion.equals(that.buildVersion)
          && this.displayVersion.equals(that.displayVersion)
          && (this.session == null
          ? that.session == null
          : this.session.equals(that.session))
          && (this.ndkPayload == null
          ? that.ndkPayload == null
          : this.ndkPayload.equals(that.ndkPayload))
          && (this.appExitInfo == null
          ? that.appExitInfo == null
          : this.appExitInfo.equals(that.appExitInfo));
      return value;
    }
    return false;
  }

  /**
   * Multiply-then-xor mix over every field in declaration order. For example, h$ becomes 1000003
   * after the first multiply, is then xored with sdkVersion's hash, and each later field repeats
   * the step. Equal reports hash equal because the same fields, with the same null rules, feed
   * both methods.
   */
  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= sdkVersion.hashCode();
    h$ *= 1000003;
    h$ ^= gmpAppId.hashCode();
    h$ *= 1000003;
    h$ ^= platform;
    h$ *= 1000003;
    h$ ^= installationUuid.hashCode();
    h$ *= 1000003;
    h$ ^= (firebaseInstallationId == null) ? 0 : firebaseInstallationId.hashCode();
    h$ *= 1000003;
    h$ ^= buildVersion.hashCode();
    h$ *= 1000003;
    h$ ^= displayVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (session == null) ? 0 : session.hashCode();
    h$ *= 1000003;
    h$ ^= (ndkPayload == null) ? 0 : ndkPayload.hashCode();
    h$ *= 1000003;
    h$ ^= (appExitInfo == null) ? 0 : appExitInfo.hashCode();
    return h$;
  }

  /**
   * Lists every field in declaration order; null fields print as the text null.
   */
  @Override
  public final String toString() {
    return "CrashlyticsReport{"
        + "sdkVersion=" + sdkVersion + ", "
        + "gmpAppId=" + gmpAppId + ", "
        + "platform=" + platform + ", "
        + "installationUuid=" + installationUuid + ", "
        + "firebaseInstallationId=" + firebaseInstallationId + ", "
        + "buildVersion=" + buildVersion + ", "
        + "displayVersion=" + displayVersion + ", "
        + "session=" + session + ", "
        + "ndkPayload=" + ndkPayload + ", "
        + "appExitInfo=" + appExitInfo
        + "}";
  }

}
