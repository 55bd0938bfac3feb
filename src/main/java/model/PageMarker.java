package model;

/** A marker on a viewer page; only enabled markers are drawn. */
public final class PageMarker {
    public boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }
}
