/*
 * Serializable record of five strings, an enabled flag and an integer timeout.
 */
package app.model;

import java.io.Serializable;

public final class PageSize implements Serializable {
    public String url;
    public String locale;
    public String title;
    public String token;
    public String email;
    public boolean enabled;
    public int timeout;
}
