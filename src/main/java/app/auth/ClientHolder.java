/*
 * Wraps one h_2 instance; BackgroundListener reads it from each client's i list.
 */
package app.auth;

public final class ClientHolder {
    public final h_2 instance;

    public ClientHolder(h_2 instance) {
        this.instance = instance;
    }
}
