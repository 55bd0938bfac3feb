/*
 * Holds a chapter's ID and name, read by Simple XML from a <chapter> element. Both children are
 * optional, so either getter returns null when its element was absent.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "chapter", required = false)
public class Chapter implements Serializable {

    @Element(name = "chapter_id", required = false)
    private String mChapterId;

    @Element(name = "chapter_name", required = false)
    private String mChapterName;


    public String getChapterId() {
        return mChapterId;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterId(String chapterId) {
        mChapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        mChapterName = chapterName;
    }
}
