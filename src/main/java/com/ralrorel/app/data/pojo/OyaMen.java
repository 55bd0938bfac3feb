/*
 * Groups Men entries under an oya_men element that has its own id, name and display name. Simple
 * XML fills the fields from optional elements, and the accessors pass them through unchanged.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "oya_men", required = false)
public class OyaMen {
    @Element(name = "oya_men_id", required = false)
    private String mOyaMenId;

    @Element(name = "oya_men_name", required = false)
    private String mOyaMenName;

    @Element(name = "oya_men_name_display", required = false)
    private String mOyaMenNameDisplay;

    /**
     * Unlike the other fields this list is public, so it can be replaced without setMen; it stays
     * null when men_list is missing.
     */
    @ElementList(name = "men_list", required = false, inline = false)
    public ArrayList<Men> mMen;

    public void setOyaMenId(String oyaMenId) {
        mOyaMenId = oyaMenId;
    }

    public void setOyaMenName(String oyaMenName) {
        mOyaMenName = oyaMenName;
    }

    public void setOyaMenNameDisplay(String oyaMenNameDisplay) {
        mOyaMenNameDisplay = oyaMenNameDisplay;
    }

    public void setMen(ArrayList<Men> men) {
        mMen = men;
    }

    public String getOyaMenId() {
        return mOyaMenId;
    }

    public String getOyaMenName() {
        return mOyaMenName;
    }

    public String getOyaMenNameDisplay() {
        return mOyaMenNameDisplay;
    }

    public ArrayList<Men> getMen() {
        return mMen;
    }
}
