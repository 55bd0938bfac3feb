/*
 * Identifies one newspaper issue by media id and publish date, both fixed at construction, and
 * carries a public isChecked flag that callers change directly.
 */
package com.ralrorel.app.data;

import java.io.Serializable;

public class NewspaperData implements Serializable {
    private final String mMediaId;
    private final String mPublishDate;
    public boolean isChecked;

    public NewspaperData(String mediaId, String publishDate) {
        mMediaId = mediaId;
        mPublishDate = publishDate;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    /**
     * Only this class can call this constructor; it leaves both ids null.
     */
    private NewspaperData() {
        mMediaId = null;
        mPublishDate = null;
    }
}
