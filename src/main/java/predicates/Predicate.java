/*
 * A test applied to an object that returns true or false.
 */
package predicates;

public interface Predicate {
  boolean apply(Object o);
}
