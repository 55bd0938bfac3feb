/* Stand-in for a library-internal byte parser under an invented name; only the member that app/util/PathBuilder uses. */
package app.parsing;

public interface ByteParser {
    void parse(byte[] input, int offset, int length, ParseCallback callback);
}
