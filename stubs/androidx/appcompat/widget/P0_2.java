// Stands in for the index screen's loader state that the recovered code names androidx.appcompat.widget.P0_2
// (an obfuscated name): the activity, the list adapter, the edition id, the edition's page list,
// the index rows, the page titles and the list view, read and written by IndexActivity, TaskCallback
// and ProgressRunnable.
package androidx.appcompat.widget;

import java.util.ArrayList;

public final class P0_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f = new ArrayList();
    public Object g;

    public P0_2(Object activity, String magazineId) {
        this.a = activity;
        this.c = magazineId;
    }
}
