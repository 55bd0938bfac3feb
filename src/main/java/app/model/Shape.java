/*
 * Empty abstract base type that declares no members of its own.
 */
package app.model;

public abstract class Shape {
}
