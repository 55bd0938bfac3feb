/*
 * Pairs a volume's id and name with its chapters and two flags, checked and selected, which start
 * false and change only through their setters. The volume's own checked flag is kept apart from
 * its chapters' states; isCheckdAllChapter works out the combined answer from the chapters
 * instead.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

public class VolumeChecked {

    private String Id;
    private String Name;
    private boolean isChecked;
    private boolean isSelected;
    private ArrayList<ChapterChecked> chapterList;

    public VolumeChecked(String id, String name, ArrayList<ChapterChecked> chapterList) {
        Id = id;
        Name = name;
        this.chapterList = chapterList;
    }

    public ArrayList<ChapterChecked> getChapterList() {
        return chapterList;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    /**
     * Stops at the first unchecked chapter: with chapters checked, unchecked, checked it returns
     * false after the second. An empty list gives true, and a null list throws
     * NullPointerException.
     */
    public boolean isCheckdAllChapter(){
        for (ChapterChecked chapterChecked: chapterList){
            if (!chapterChecked.isChecked()){
                return false;
            }
        }
        return true;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setChapterList(ArrayList<ChapterChecked> chapterList) {
        this.chapterList = chapterList;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
