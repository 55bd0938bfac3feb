/*
 * Pairs an id and a display name with a checked state for one selectable option. The state can be
 * flipped in place through setChecked, and the object can be serialized as a whole.
 */
package com.ralrorel.app.data;

import java.io.Serializable;

public class SelectValueModels implements Serializable {


    private String Id;
    private String Name;
    private boolean isChecked;

    public SelectValueModels(String id, String name, boolean isChecked) {
        // The capitalised fields differ from the lowercase parameters, so no this. is needed here,
        // while isChecked has the same name as its parameter and needs this.
        Id = id;
        Name = name;
        this.isChecked = isChecked;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
