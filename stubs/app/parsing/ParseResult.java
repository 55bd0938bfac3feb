/* Stand-in for a library-internal parse result under an invented name; only what app/util/PathBuilder uses. */
package app.parsing;

import com.google.common.collect.ImmutableList;

public final class ParseResult {
    public final ImmutableList items;

    public ParseResult(ImmutableList items) {
        this.items = items;
    }
}
