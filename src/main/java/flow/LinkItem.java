package flow;

// a linked run of text (start to end of the body) in the link colour, with its URL
public final class LinkItem extends TextItem {
    public final int start;
    public final int end;
    public final int color;
    public final String url;

    public LinkItem(String text, int start, int end, int color, String url) {
        super(text, null);
        this.start = start;
        this.end = end;
        this.color = color;
        this.url = url;
    }
}
