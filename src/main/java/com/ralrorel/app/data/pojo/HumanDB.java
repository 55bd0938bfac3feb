/*
 * Pairs a page title with its content text; both are set in the constructor and can be replaced
 * through setters, with no XML mapping.
 */
package com.ralrorel.app.data.pojo;

public class HumanDB {
    private String PageTitle, Content;

    public HumanDB(String pageTitle, String content) {
        PageTitle = pageTitle;
        Content = content;
    }

    public String getContent() {
        return Content;
    }

    public String getPageTitle() {
        return PageTitle;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setPageTitle(String pageTitle) {
        PageTitle = pageTitle;
    }
}
