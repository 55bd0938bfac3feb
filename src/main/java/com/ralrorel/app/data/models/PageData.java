/*
 * Serializable record of one page's cached and checked flags plus its menID.
 */
package com.ralrorel.app.data.models;

import java.io.Serializable;

public class PageData implements Serializable {
    public boolean isCached;
    public boolean isChecked;
    public String menID;
}
