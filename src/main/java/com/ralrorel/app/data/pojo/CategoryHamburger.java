/*
 * Maps the api_xml response for the hamburger menu's category tree. response_info lists
 * CategoryLv1Simple entries, and each entry has its own CategoryLv2Hamburger list. request_info
 * and response_info are required once body exists. The list itself may be absent and then stays
 * null.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Getter;

/**
 * カテゴリ
 * ハンバーガーボタン
 */
@Getter
@Root(name = "api_xml", strict = false)
public class CategoryHamburger {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    @Getter
    public static class Body {

        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    /**
     * Has no fields, so nothing from request_info is kept.
     */
    public static class RequestInfo {
    }

    @Getter
    public static class ResponseInfo {

        @ElementList(name = "category_lv1_list", required = false)
        private ArrayList<CategoryLv1Simple> mCategoryLv1SimpleList;

    }
}
