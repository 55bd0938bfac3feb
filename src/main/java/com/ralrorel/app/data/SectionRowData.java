/*
 * Holds one row of a section as three public text fields, which the constructor sets together.
 */
package com.ralrorel.app.data;

/**
 * セクション内の行データ
 */
public class SectionRowData {

    /**
     * Arguments come in title, extracted text, page id order, which differs from the order of the
     * field declarations, so callers must follow this signature.
     */
    public SectionRowData(String titleTxt, String extractedTxt, String pageId) {
        this.titleTxt = titleTxt;
        this.extractedTxt = extractedTxt;
        this.pageId = pageId;
    }

    public String pageId;
    public String titleTxt;
    public String extractedTxt;
}
