package app.section;

// One section of an edition chosen for the viewer: its name (matched against a page's title) and its men id.
public class SectionRef {
    public String id;
    public String menId;
}
