/*
 * Serializable pair of username and password strings, null until assigned.
 */
package app.model;

import java.io.Serializable;

public final class ImageItem implements Serializable {
    public String username;
    public String password;
}
