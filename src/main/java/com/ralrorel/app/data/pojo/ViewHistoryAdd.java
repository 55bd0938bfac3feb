/*
 * Maps an api_xml response of which only head is bound; the non-strict root lets any body pass
 * without error. The three head accessors return null instead of throwing when no head was set.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class ViewHistoryAdd {

    @Element(name = "head")
    private Head mHead;

    public Head getHead() {
        return mHead;
    }

    public String getHeadCode() {
        if (mHead != null) return mHead.getCode();
        return null;
    }

    public String getHeadMessage() {
        if (mHead != null) return mHead.getMessages();
        return null;
    }

    public String getHeadStatus() {
        if (mHead != null) return mHead.getStatus();
        return null;
    }
}
