/*
 * Wraps a public list that the constructor sets to a new empty ArrayList, whatever variant is
 * passed.
 */
package app.collections;

import java.util.ArrayList;

public final class ItemHolder {
    public ArrayList items;

    public ItemHolder(int variant) {
        switch (variant) {
            case 1:
                this.items = new ArrayList();
                break;
            default:
                this.items = new ArrayList();
                break;
        }
    }
}
