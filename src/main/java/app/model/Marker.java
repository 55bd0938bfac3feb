/*
 * Empty serializable type with no fields of its own.
 */
package app.model;

import java.io.Serializable;

public final class Marker implements Serializable {
}
