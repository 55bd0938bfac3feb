/*
 * Serializable record of five string fields and a tags list, all null until assigned; also one
 * <image> of an article: order, captions, movie id (set when the image stands for a movie), main
 * flag and its image_size entries.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class ImageGroup implements Serializable {
    public String website;
    public ArrayList tags;
    public String email;
    public String address;
    public String phone;
    public String firstName;
    public String order;
    public String caption;
    public String captionRuby;
    public String movieId;
    public String mainImageFlag;
    public ArrayList<ImageItem> images;
}
