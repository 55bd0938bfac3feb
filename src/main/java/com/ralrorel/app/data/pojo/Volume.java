/*
 * Holds one volume from XML: its id, its name and the list of chapters inside it.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "volume", required = false)
public class Volume implements Serializable {

    /**
     * Has no setter, so it is filled only by deserialization, and it stays null when chapter_list
     * is missing.
     */
    @ElementList(name = "chapter_list", required = false)
    private ArrayList<Chapter> mChapterList;

    @Element(name = "volume_id", required = false)
    private String mVolumeId;

    @Element(name = "volume_name", required = false)
    private String mVolumeName;

    public ArrayList<Chapter> getChapterList() {
        return mChapterList;
    }

    public String getVolumeId() {
        return mVolumeId;
    }

    public String getVolumeName() {
        return mVolumeName;
    }

    /**
     * The parameter shadows the field, so the explicit this is needed.
     */
    public void setVolumeId(String mVolumeId) {
        this.mVolumeId = mVolumeId;
    }

    public void setVolumeName(String mVolumeName) {
        this.mVolumeName = mVolumeName;
    }
}
