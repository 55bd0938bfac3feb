/*
 * Represents one men element with an id, a name, a display name and a wrapped article_list of
 * Article objects, all optional in the XML. Plain getters and setters expose each field; nothing
 * is derived or checked.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "men", required = false)
public class Men implements Serializable {
    @Element(name = "men_id", required = false)
    private String mMenID;

    @Element(name = "men_name", required = false)
    private String mMenName;

    @Element(name = "men_name_display", required = false)
    private String mMenNameDisplay;

    /**
     * Null when article_list is absent. The setter stores the given list reference, so later
     * changes to that list show through the getter.
     */
    @ElementList(name = "article_list", required = false, inline = false)
    private ArrayList<Article> mArticleList;

    public void setMenID(String menID) {
        mMenID = menID;
    }

    public void setMenName(String menName) {
        mMenName = menName;
    }

    public void setMenNameDisplay(String menNameDisplay) {
        mMenNameDisplay = menNameDisplay;
    }

    public void setArticleList(ArrayList<Article> articleList) {
        mArticleList = articleList;
    }

    public String getMenID() {
        return mMenID;
    }

    public String getMenName() {
        return mMenName;
    }

    public String getMenNameDisplay() {
        return mMenNameDisplay;
    }

    public ArrayList<Article> getArticleList() {
        return mArticleList;
    }

}
