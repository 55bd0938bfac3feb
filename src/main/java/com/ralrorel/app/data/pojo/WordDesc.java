/*
 * Holds one word entry parsed from a worddesc element, made of the word, its description and an
 * index, each optional, with setters so the object can also be filled in code.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "worddesc", required = false)
public class WordDesc implements Serializable {
    
    @Element(name = "word", required = false)
    private String mWord;
    
    @Element(name = "description", required = false)
    private String mDescription;
    
    /**
     * When the index element is missing, the field keeps its default of 0.
     */
    @Element(name = "index", required = false)
    private int mIndex;
    
    public String getDescription() {
        return mDescription;
    }
    
    public int getIndex() {
        return mIndex;
    }
    
    public String getWord() {
        return mWord;
    }
    
    public void setDescription(String description) {
        this.mDescription = description;
    }
    
    public void setIndex(int index) {
        this.mIndex = index;
    }
    
    public void setWord(String word) {
        this.mWord = word;
    }
}
