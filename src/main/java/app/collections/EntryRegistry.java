/*
 * Holds one process-wide untyped list, created once when the class loads.
 */
package app.collections;

import java.util.ArrayList;

public abstract class EntryRegistry {

    public static final ArrayList entries;

    static {
        entries = new ArrayList();
    }

}
