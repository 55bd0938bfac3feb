/*
 * Mutable record of one played audio item: its URL, resume position, play date as text, title and
 * the isApiSignatureCookies flag.
 */
package com.ralrorel.app.data.models;

public class AudioHistory {

    public String url;

    public int resumePosition;

    public String playedDate;

    public String title;

    public boolean isApiSignatureCookies;

    /**
     * Arguments are stored as given, and the date is not parsed.
     */
    public AudioHistory(String url,int resume,String date,String title,boolean isApi) {
        this.url = url;
        this.resumePosition = resume;
        this.playedDate = date;
        this.title = title;
        this.isApiSignatureCookies = isApi;
    }
}
