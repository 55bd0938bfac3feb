/*
 * Empty abstract base implementing Predicate; subclasses must supply apply.
 */
package predicates;

public abstract class AbstractPredicate implements Predicate {
}
