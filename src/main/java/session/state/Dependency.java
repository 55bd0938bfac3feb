/*
 * Pairs a mutex, fixed at construction, with a public subscriber that starts null and can be
 * reassigned. equals and hashCode both use the two fields, so reassigning subscriber changes the
 * instance's equality and hash.
 */
package session.state;

import R1.i_2;
import kotlinx.coroutines.sync.g_2;

public final class Dependency {
  public i_2 subscriber;
  public final g_2 mutex;

  public Dependency(g_2 mutex) {
    this.mutex = mutex;
    this.subscriber = null;
  }

  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof Dependency)) {
      return false;
    }
    Dependency dependency = (Dependency) object;
    g_2 dependencyMutex = dependency.mutex;
    if (!this.mutex.equals(dependencyMutex)) {
      return false;
    }

    if (!Q3.g_2.a(this.subscriber, dependency.subscriber)) {
      return false;
    }

    return true;
  }

  public final int hashCode() {
    // The mutex hash times 31, plus the subscriber's hash or 0 when it is null; e.g. a mutex hash
    // of 5 with no subscriber gives 155.
    int hash = this.mutex.hashCode() * 31;
    i_2 subscriberObject = this.subscriber;
    int subscriberHash;
    if (subscriberObject == null) {
      subscriberHash = 0;
    } else {
      subscriberHash = subscriberObject.hashCode();
    }
    return hash + subscriberHash;
  }

  public final String toString() {
    return "Dependency(mutex=" + this.mutex + ", subscriber=" + this.subscriber + ")";
  }
}
