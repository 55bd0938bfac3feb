/*
 * Empty abstract base for predicates that are also Serializable.
 */
package predicates;

import java.io.Serializable;

public abstract class SerializablePredicate
                implements Predicate, Serializable {

}
