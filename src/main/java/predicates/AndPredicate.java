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
    for (int i = 0; i < this.predicates.size(); i++) {
      if (!((Predicate) this.predicates.get(i)).apply(o)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean equals(Object o) {
    boolean flag = true;
    if (o instanceof AndPredicate) {
      AndPredicate andpredicate = (AndPredicate) o;
      flag = predicates.equals(((AndPredicate) andpredicate).predicates);
    } else {
      flag = false;
    }
    return flag;
  }

  @Override
  public final int hashCode() {
    return predicates.hashCode() + 0x12472c2c;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Predicates.and");
    builder.append('(');
    boolean flag = true;
    for (final Iterator iterator = predicates.iterator(); iterator.hasNext(); ) {
      Object obj = iterator.next();
      if (!flag) {
        builder.append(',');
      }
      builder.append(obj);
      flag = false;
    }
    builder.append(')');
    return builder.toString();
  }
}
