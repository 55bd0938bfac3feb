/*
 * Holds two page-info strings and a comment in one mutable object. The constructor sets all three
 * fields, and each setter replaces one field on its own.
 */
package com.ralrorel.app.data.pojo;

@SuppressWarnings({"WeakerAccess", "unused"})

public class HumanDbRecommend {
    private String PageInfo1, PageInfo2, Comment;

    // Values are stored exactly as passed; null or empty strings are accepted without checks.
    public HumanDbRecommend(String pageInfo1, String pageInfo2, String comment) {
        PageInfo1 = pageInfo1;
        PageInfo2 = pageInfo2;
        Comment = comment;
    }

    public String getComment() {
        return Comment;
    }

    public String getPageInfo1() {
        return PageInfo1;
    }

    public String getPageInfo2() {
        return PageInfo2;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setPageInfo1(String pageInfo1) {
        PageInfo1 = pageInfo1;
    }

    public void setPageInfo2(String pageInfo2) {
        PageInfo2 = pageInfo2;
    }
}
