package model;

// a <photo> of an article of the viewer XML
public final class Photo {
}
