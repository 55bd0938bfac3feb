/*
 * Immutable holder for two strings, first and second.
 */
package app.ui;

public final class StringPair
{
    public final String first;
    public final String second;

    public StringPair(String first, String second)
    {
        this.second = second;
        this.first = first;
    }
}
