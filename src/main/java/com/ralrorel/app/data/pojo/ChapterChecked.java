/*
 * Pairs a chapter ID and name with a checked flag that starts false and changes only through
 * setChecked; no XML mapping applies here.
 */
package com.ralrorel.app.data.pojo;

public class ChapterChecked {
    private String Id,Name;
    private boolean isChecked;

    public ChapterChecked(String id, String name) {
        Id = id;
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public boolean isChecked(){
        return isChecked;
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
}
