/*
 * Simple XML mapping for one category_lv1 element. It binds six optional child elements, the two
 * category ids, the baitai id and name, and the add-contents id and name, to private String
 * fields. Because each child has required=false, a missing child leaves its field null instead of
 * failing the parse. The check flag has no annotation, so Simple XML neither reads nor writes it.
 * That flag starts false and changes only through setIsCheck.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "category_lv1",required=false)
public class AddContSimple implements Serializable
{
    @Element(name = "category1_id", required = false)
    private String mCategory1Id;
    @Element(name = "category2_id", required = false)
    private String mCategory2Id;
    @Element(name = "baitai_id", required = false)
    private String mBaitaiId;
    @Element(name = "baitai_name", required = false)
    private String mBaitaiName;
    @Element(name = "add_contents_id", required = false)
    private String mAddContId;
    @Element(name = "add_contents_name", required = false)
    private String mAddContName;
    /**
     * A boxed Boolean, so setIsCheck(null) is accepted and getIsCheck then returns null rather
     * than false.
     */
    private Boolean mIsCheck = false;

    public String getCategory1Id() {
        return mCategory1Id;
    }

    public String getCategory2Id() {
        return mCategory2Id;
    }

    public String getBaitaiId() {
        return mBaitaiId;
    }

    public String getBaitaiName() {
        return mBaitaiName;
    }

    public String getAddContId() {
        return mAddContId;
    }

    public String getAddContName() {
        return mAddContName;
    }

    public Boolean getIsCheck() {
        return mIsCheck;
    }

    public void setCategory1Id(String categoty1Id) {
        mCategory1Id = categoty1Id;
    }

    public void setCategory2Id(String categoty2Id) {
        mCategory2Id = categoty2Id;
    }

    public void setBaitaiId(String baitaiId) {
        mBaitaiId = baitaiId;
    }

    public void setBaitaiName(String baitaiName) {
        mBaitaiName = baitaiName;
    }

    public void setAddContId(String addContId) {
        mAddContId = addContId;
    }

    public void setAddContName(String addContName) {
        mAddContName = addContName;
    }

    public void setIsCheck(Boolean isCheck) {
        mIsCheck = isCheck;
    }
}
