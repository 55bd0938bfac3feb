/*
 * The values of one element of an API reply, in the order the parsers read them: for <head> the
 * status, the code and the message; for <response_info> the token, the read-count data and the
 * article list.
 */
package result;

public final class ResultPair {
    public Object first;
    public Object second;
    public Object third;

    public ResultPair(short unused) {
    }
}
