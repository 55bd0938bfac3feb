/*
 * One <movie> of an article's movie_list: its order, id, file name (the video id when kind is
 * "1"), kind, captions, main flag and the low, medium and high quality URLs.
 */
package app.model;

public final class MovieGroup {
    public String order;
    public String movieId;
    public String filename;
    public String kind;
    public String caption;
    public String captionRuby;
    public String mainMovieFlag;
    public String urlLow;
    public String urlMed;
    public String urlHigh;
}
