/*
 * Plain holder pairing a ResultPair source with a TokenResponse target, both null at first.
 */
package app.model;

import token.TokenResponse;
import result.ResultPair;

public final class ApiResponse {
    public ResultPair source;
    public TokenResponse target;

    public ApiResponse() {
    }
}
