package app.data;

// A row of the bookmarkLibs table: a bookmarked page (page number) of an edition.
public final class BookmarkEntry {
    public int id;
    public String editionId;
    public int pageNo;
}
