/*
 * Pairs an audio article's id, title and URL with a playing flag, which starts false because the
 * constructor leaves it unset.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class AudioArticle implements Serializable {
    private String Title;
    private String Url;
    private int Id;

    private boolean isPlaying;

    public AudioArticle(int id, String title, String url) {
        Id = id;
        Title = title;
        Url = url;
    }

}
