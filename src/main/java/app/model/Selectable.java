/*
 * Abstract base whose subclasses report whether they can be selected.
 */
package app.model;

public abstract class Selectable {
    public abstract boolean isSelectable();
}
