/*
 * Holds a book's id and name, its volumes as VolumeChecked entries, and two separate UI flags for
 * checked and selected. isCheckdAllVolume walks the volume list and each volume's chapter list, so
 * setVolumeList must be called before it.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

public class BookChecked {
    private String Id;
    private String Name;
    private ArrayList<VolumeChecked> volumeList;
    private boolean isChecked;
    private boolean isSelected;

    public BookChecked(String id, String name) {
        Id = id;
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public ArrayList<VolumeChecked> getVolumeList() {
        return volumeList;
    }

    /**
     * Returns true only when every volume is checked and every chapter in each volume is checked.
     * An empty volume list gives true. Example: with volume A checked and all its chapters
     * checked, and volume B unchecked, the result is false at B. The local isChecked shadows the
     * field, which this method neither reads nor changes.
     */
    public boolean isCheckdAllVolume() {
        boolean isChecked = true;
        for (VolumeChecked volume : volumeList) {
            if (!volume.isChecked()) {
                isChecked = false;
                break;
            } else {
                for (ChapterChecked chapter : volume.getChapterList()) {
                    if (!chapter.isChecked()) {
                        isChecked = false;
                        // This break leaves only the chapter loop. The outer loop goes on, but the
                        // result stays false.
                        break;
                    }
                }
            }
        }
        return isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isSelected() {
        return isSelected;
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

    public void setVolumeList(ArrayList<VolumeChecked> volumeList) {
        this.volumeList = volumeList;
    }
}
