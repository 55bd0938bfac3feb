/*
 * Holds an id, a display name and a checked flag for one choice, with the checked state changed in
 * place through setChecked.
 */
package com.ralrorel.app.data;

public class DialogCheckedModels {
  public   DialogCheckedModels( String id , String name, boolean isChecked){
        this.Id= id;
        this.Name = name;
        this.isChecked = isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getId() {
        return Id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getName() {
        return Name;
    }

    private String Id;
    private String Name;
    private boolean isChecked;

}
