/*
 * A selectable region entry that holds an internal name, a display name and a parent name, plus a
 * check flag. It can be built from raw values, from a RegionalMen record or empty. It is
 * Serializable, so entries can be passed through Java serialization.
 */
package com.ralrorel.app.data;

import com.ralrorel.app.data.pojo.RegionalMen;

import java.io.Serializable;

public class RegionalModels implements Serializable {
    private String mMenName;
    private String mMenNameDisplay;
    private String mParentMenName;

    private boolean isCheck;


    public RegionalModels(String menName, String menNameDisplay, String parentMenName, boolean isChecked) {
        this.mMenName = menName;
        this.mMenNameDisplay = menNameDisplay;
        this.mParentMenName = parentMenName;
        this.isCheck = isChecked;
    }

    /**
     * Copies the three names from the RegionalMen record and always starts the entry unchecked.
     */
    public RegionalModels(RegionalMen regionalMen) {
        this.mMenName = regionalMen.getMenName();
        this.mMenNameDisplay = regionalMen.getMenNameDisplay();
        this.mParentMenName = regionalMen.getParentMenName();
        this.isCheck = false;
    }


    public String getmMenName() {
        return mMenName;
    }

    public String getmMenNameDisplay() {
        return mMenNameDisplay;
    }

    public String getmParentMenName() {
        return mParentMenName;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setmMenName(String mMenName) {
        this.mMenName = mMenName;
    }

    public void setmMenNameDisplay(String mMenNameDisplay) {
        this.mMenNameDisplay = mMenNameDisplay;
    }

    public void setmParentMenName(String mParentMenName) {
        this.mParentMenName = mParentMenName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Leaves all three names null and the check flag false.
     */
    public RegionalModels() {
    }

    /**
     * Same as the single-argument RegionalMen constructor, except that the caller chooses the
     * initial check state.
     */
    public RegionalModels(RegionalMen regionalMen, boolean isChecked) {
        this.mMenName = regionalMen.getMenName();
        this.mMenNameDisplay = regionalMen.getMenNameDisplay();
        this.mParentMenName = regionalMen.getParentMenName();
        this.isCheck = isChecked;
    }
}
