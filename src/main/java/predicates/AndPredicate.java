/*
 * Predicate that is true only when every predicate in its list is true, with equality, hashing and
 * a readable form all based on the list.
 */
package predicates;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable {
  public final List predicates;

  public AndPredicate(List predicates) {
    this.predicates = predicates;
  }

  @Override
  public final boolean apply(Object o) {
    // Stops at the first false; an empty list gives true.
    for (int i = 0; i < this.predicates.size(); i++) {
      if (!((Predicate) this.predicates.get(i)).apply(o)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean equals(Object o) {
    boolean equal = true;
    if (o instanceof AndPredicate) {
      AndPredicate other = (AndPredicate) o;
      // The lists must be equal element by element, so order matters.
      equal = predicates.equals(other.predicates);
    } else {
      equal = false;
    }
    return equal;
  }

  @Override
  public final int hashCode() {
    return predicates.hashCode() + 0x12472c2c;
  }

  @Override
  public final String toString() {
    // Renders as Predicates.and(a,b), using each predicate's toString, with commas between items
    // and none after the last.
    StringBuilder builder = new StringBuilder();
    builder.append("Predicates.and");
    builder.append('(');
    boolean first = true;
    for (final Iterator iterator = predicates.iterator(); iterator.hasNext(); ) {
      Object predicate = iterator.next();
      if (!first) {
        builder.append(',');
      }
      builder.append(predicate);
      first = false;
    }
    builder.append(')');
    return builder.toString();
  }
}
