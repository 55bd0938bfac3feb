/*
 * Holds an HTTP status code and the body bytes exactly as passed in; the array reference is kept,
 * not copied.
 */
package io.repro.android.network.response;

public class HttpResponse {
  private int statusCode;
  private byte[] body;

  public HttpResponse(int statusCode,byte[] body) {
    this.statusCode = statusCode;
    this.body = body;
  }

  public byte[] getBody () {
    return this.body;
  }

  public int	getStatusCode() {
    return this.statusCode;
  }
}
