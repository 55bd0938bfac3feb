/*
 * Holds a category's position, id, name and clip count. The id can only be set through a
 * constructor, while the other fields stay mutable.
 */
package com.ralrorel.app.data;

public class CategoryModel {
    private int index;
    private String categoryId;
    private String categoryName;
    private int totalClip;

    /**
     * totalClip is left at 0 until setTotalClip is called.
     */
    public CategoryModel(int index, String categoryId, String categoryName) {
        this.index = index;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getIndex() {
        return index;
    }

    public int getTotalClip() {
        return totalClip;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotalClip(int totalClip) {
        this.totalClip = totalClip;
    }

    /**
     * Copies all four fields from another instance; later changes to either object do not affect
     * the other.
     */
    public CategoryModel(CategoryModel models) {
        this.index = models.index;
        this.categoryId = models.getCategoryId();
        this.categoryName = models.getCategoryName();
        this.totalClip = models.getTotalClip();
    }
}
