/*
 * Builds one of three objects, chosen by kind, each time get is called, keeping the two inputs it
 * needs in first and second.
 */
package app.auth;

import android.content.Context;

public final class ComponentFactory implements j2.b_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ComponentFactory(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        // Kind 0 builds an o2.a_2 from second as the Context and owner.f(). Kind 1 hands a B.f_2
        // of source and request to source.f.f. Any other kind builds an h2.g_2 from second as the
        // Context and first as the name.
        switch (kind) {
            case 0: {
                h_2 owner = (h_2) this.first;
                String key = owner.f();
                g2.b_2 controller = (g2.b_2) owner.d.a(g2.b_2.class);
                Context context = (Context) this.second;
                return new o2.a_2(context, key);
            }
            case 1: {
                L1.i_2 request = (L1.i_2) this.first;
                request.getClass();
                L1.c_2 source = (L1.c_2) this.second;
                return source.f.f(new B.f_2(source, request));
            }
            default: {
                Context context = (Context) this.second;
                String name = (String) this.first;
                return new h2.g_2(context, name);
            }
        }
    }

    /**
     * Shortcut for kind 2; the arguments are stored swapped, context into second and name into
     * first, as get's default branch expects.
     */
    public ComponentFactory(Context context, String name) {
        kind = 2;
        this.second = context;
        this.first = name;
    }
}
