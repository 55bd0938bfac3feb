/*
 * Records one marker on an article: the article id, a text type, start and end indices and an int
 * colour.
 */
package com.ralrorel.app.data;

public class MarkerModel {
    private String articleId;
    private String textType;
    private int indexStart;
    private int indexEnd;
    private int color;

    public MarkerModel() {

    }

    public String getArticleId() {
        return articleId;
    }

    public int getColor() {
        return color;
    }

    public int getIndexEnd() {
        return indexEnd;
    }

    public int getIndexStart() {
        return indexStart;
    }

    public String getTextType() {
        return textType;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIndexEnd(int indexEnd) {
        this.indexEnd = indexEnd;
    }

    public void setIndexStart(int indexStart) {
        this.indexStart = indexStart;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    /**
     * The output lists the article id, both indices and the colour.
     */
    @Override
    public String toString() {
        return "MarkerModel{" +
                "articleId='" + articleId + '\'' +
                ", indexStart=" + indexStart +
                ", indexEnd=" + indexEnd +
                ", color=" + color +
                '}';
    }

    /**
     * Sets all five fields in one call; the explicit super call adds nothing beyond Object's
     * constructor.
     */
    public MarkerModel(String articleId, String textType, int indexStart, int indexEnd, int color) {
        super();
        this.articleId = articleId;
        this.textType = textType;
        this.indexStart = indexStart;
        this.indexEnd = indexEnd;
        this.color = color;
    }

    /**
     * Copies all five fields directly from another instance, so the copy can be changed without
     * affecting the original.
     */
    public MarkerModel(MarkerModel models) {
        this.articleId = models.articleId;
        this.textType = models.textType;
        this.indexStart = models.indexStart;
        this.indexEnd = models.indexEnd;
        this.color = models.color;
    }
}
