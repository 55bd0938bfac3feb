/*
 * Carries the text of one section header in a public field that the constructor sets.
 */
package com.ralrorel.app.data;

/**
 * セクションヘッダ用データ
 */
public class SectionHeaderData {
    public SectionHeaderData(String sectionTxt) {
        this.sectionTxt = sectionTxt;
    }

    public String sectionTxt;
}
