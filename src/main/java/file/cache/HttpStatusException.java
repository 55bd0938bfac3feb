/*
 * Message-less checked exception declared by CacheStore's open-and-download methods.
 */
package file.cache;

public final class HttpStatusException extends Exception {
  public HttpStatusException() {
    super();
  }
}
