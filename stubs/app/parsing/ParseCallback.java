/* Stand-in for a library-internal parse callback under an invented name: collects what a ByteParser reports into the list builder it was given. */
package app.parsing;

import com.google.common.collect.ImmutableList;

public final class ParseCallback {
    public final ImmutableList.Builder builder;
    public final int kind;

    public ParseCallback(ImmutableList.Builder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }
}
