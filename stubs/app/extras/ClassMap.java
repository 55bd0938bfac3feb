/* Stand-in for a library-internal type under an invented name that app/factory/WriterFactory names as a parameter type; no members are called. */
package app.extras;

public final class ClassMap {
}
