/*
 * Serializable pair of username and password strings, null until assigned; also one <image_size>:
 * its image_size_id ("ORIG", "T" ...) and api_image_url.
 */
package app.model;

import java.io.Serializable;

public final class ImageItem implements Serializable {
    public String username;
    public String password;
    public String sizeType;
    public String url;
}
