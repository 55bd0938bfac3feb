/* Stand-in for a library-internal start/end pair under an invented name; only the members that jp/belralin/dxviewer/views/ViewTaskRunner kind 4 reads. */
package pager;

public class Range {
    public int start;
    public int end;
}
