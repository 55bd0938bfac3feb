/*
 * Holds a genre ID and name read by Simple XML from a <genre> element. Both children are optional
 * and come back null when absent, and the class is Serializable so instances can be passed whole.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "genre", required = false)
public class Genre implements Serializable {

    @Element(name = "genre_id", required = false)
    private String mGenreId;

    @Element(name = "genre_name", required = false)
    private String mGenreName;

    public String getGenreId() {
        return mGenreId;
    }

    public String getGenreName() {
        return mGenreName;
    }

    public void setGenreId(String genreId) {
        mGenreId = genreId;
    }

    public void setGenreName(String genreName) {
        mGenreName = genreName;
    }
}
