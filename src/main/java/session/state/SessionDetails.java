/*
 * Value object wrapping one session id. Two instances are equal when their ids compare equal
 * through g_2.a, and the hash is the id string's own hash.
 */
package session.state;

import Q3.g_2;

public final class SessionDetails {
  public final String sessionId;

  public SessionDetails(String sessionId) {
    g_2.e(sessionId, "sessionId");
    this.sessionId = sessionId;
  }

  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof SessionDetails)) {
      return false;
    }
    SessionDetails sessionDetails = (SessionDetails) object;
    if (!g_2.a(this.sessionId, sessionDetails.sessionId)) {
      return false;
    }

    return true;
  }

  public final int hashCode() {
    // Dereferences sessionId directly, so a null id would throw here.
    return this.sessionId.hashCode();
  }

  public final String toString() {
    return "SessionDetails(sessionId=" + this.sessionId + ")";
  }
}
