/*
 * Holder of two ResultPair values, start and end, both null at first.
 */
package app.model;

import result.ResultPair;

public final class NewsApiResponse {
    public ResultPair start;
    public ResultPair end;

    public NewsApiResponse() {
    }
}
