/*
 * Pairs a div string with an html string and is Serializable, so a pair can be passed through Java
 * serialization.
 */
package com.ralrorel.app.data;

import java.io.Serializable;

public class MarkerHtml implements Serializable {

    public MarkerHtml(String div, String html) {
        this.div = div;
        this.html = html;
    }

    public String getDiv() {
        return div;
    }

    public String getHtml() {
        return html;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    private String div;

    private String html;

    /**
     * Leaves both div and html null until their setters are called.
     */
    public MarkerHtml() {

    }
}
