/*
 * Carries a parent category's name and id together with a child category's name and id. It
 * implements Serializable, so the whole object can travel through Java serialization, for example
 * as an Intent extra or in a Bundle. Every field has a getter and setter, and nothing checks that
 * the child actually belongs to the parent.
 */
package com.ralrorel.app.data;

import java.io.Serializable;

public class CategoryActivityModels implements Serializable {
    private String nameCategoryParent;
    private String idCategoryParent;
    private String nameCategoryChild;
    private String idCategoryChild;

    /**
     * The arguments go in the order parent name, parent id, child name, child id; name and id are
     * easy to swap because all four are Strings.
     */
    public CategoryActivityModels(String nameCategoryParent, String idCategoryParent, String nameCategoryChild, String idCategoryChild) {
        this.nameCategoryParent = nameCategoryParent;
        this.idCategoryParent = idCategoryParent;
        this.nameCategoryChild = nameCategoryChild;
        this.idCategoryChild = idCategoryChild;
    }

    public String getIdCategoryChild() {
        return idCategoryChild;
    }

    public String getIdCategoryParent() {
        return idCategoryParent;
    }

    public String getNameCategoryChild() {
        return nameCategoryChild;
    }

    public String getNameCategoryParent() {
        return nameCategoryParent;
    }

    public void setIdCategoryChild(String idCategoryChild) {
        this.idCategoryChild = idCategoryChild;
    }

    public void setIdCategoryParent(String idCategoryParent) {
        this.idCategoryParent = idCategoryParent;
    }

    public void setNameCategoryChild(String nameCategoryChild) {
        this.nameCategoryChild = nameCategoryChild;
    }

    public void setNameCategoryParent(String nameCategoryParent) {
        this.nameCategoryParent = nameCategoryParent;
    }
}
