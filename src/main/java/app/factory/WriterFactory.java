/*
 * Declares a one-method factory: create takes a class and a ClassMap and returns another
 * WriterFactory.
 */
package app.factory;

import app.extras.ClassMap;

public interface WriterFactory {
    WriterFactory create(Class cls, ClassMap classMap);
}
