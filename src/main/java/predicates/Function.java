/*
 * Maps an object to a result; equals is redeclared with a nullable argument.
 */
package predicates;

import javax.annotation.CheckForNull;

public interface Function {
  Object apply(Object input);

  @Override
  boolean equals(@CheckForNull Object input);
}
