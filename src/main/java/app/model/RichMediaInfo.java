/*
 * Holder of three lists created empty and a RequestInfo built with the argument 16. All four
 * references are final.
 */
package app.model;

import request.RequestInfo;

import java.util.ArrayList;

public final class RichMediaInfo {
    public final ArrayList pictures = new ArrayList();
    public final ArrayList urls = new ArrayList();
    public final ArrayList thumbs = new ArrayList();
    public final RequestInfo movie = new RequestInfo(16);

    public final RequestInfo cache = new RequestInfo(16);
    public final ArrayList entries = new ArrayList();
    public final ArrayList keys = new ArrayList();
    public final ArrayList tags = new ArrayList();

    public RichMediaInfo() {
    }
}
