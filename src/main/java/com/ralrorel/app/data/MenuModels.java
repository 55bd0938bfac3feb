/*
 * Pairs a menu entry's id with its name; both can be replaced later through setters.
 */
package com.ralrorel.app.data;

public class MenuModels {
    public MenuModels(String id, String Name) {
        this.Id = id;
        this.Name = Name;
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

    public String getName() {
        return Name;
    }

    private String Id;
    private String Name;


}
