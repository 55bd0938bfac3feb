/*
 * The token of an API answer (the token attribute of <response_info>), which the write calls
 * send back and which is stored as the pref TOKEN_URL.
 */
package token;

public final class TokenResponse {

    public String token;

    public TokenResponse(int kind) {
    }
}
