/*
 * Pairs a book ID and name with two separate flags, checked and selected. Each flag starts false
 * and changes independently through its own setter; no XML mapping applies.
 */
package com.ralrorel.app.data.pojo;

public class HumanDbBook {
    private String Id, Name;
    private boolean isChecked,isSelected;

    public HumanDbBook(String id, String name) {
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
}
