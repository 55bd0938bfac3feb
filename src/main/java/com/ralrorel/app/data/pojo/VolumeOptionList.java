/*
 * Maps an XML response whose root element is api_xml onto a required head, an optional body, and
 * the body's nested request and response sections. strict = false lets the parser skip any
 * elements not declared here. The response section holds an optional volume_list of Volume
 * entries, which stays null when that element is absent.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class VolumeOptionList {
    
    @Element(name = "head")
    private Head mHead;
    
    /**
     * A response without a body element leaves this null, so callers must check getBody before
     * reading further down.
     */
    @Element(name = "body", required = false)
    private VolumeOptionList.Body mBody;
    
    public Head getHead() {
        return mHead;
    }
    
    public Body getBody() {
        return mBody;
    }
    
    public static class ResponseInfo implements Serializable {
        
        @ElementList(name = "volume_list", required = false)
        private ArrayList<Volume> mVolumeList;
        
        public ArrayList<Volume> getVolumeList() {
            return mVolumeList;
        }
    }
    
    public static class RequestInfo {
        
        @Element(name = "categoryid", required = false)
        private String mCategoryId;
        
        public String getCategoryId() {
            return mCategoryId;
        }
        
        public void setCategoryId(String categoryId) {
            this.mCategoryId = categoryId;
        }
    }
    
    public static class Body {
        
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
        
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;
        
        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }
        
        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }
    }
}
