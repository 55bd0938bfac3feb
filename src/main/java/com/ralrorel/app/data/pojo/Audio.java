/*
 * Holds an audio item's title, publish time, URL and cookies as plain data. Each string starts
 * empty rather than null, and the cookie flag starts true.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = {"m", ""})
public class Audio implements Serializable {

    private String Title = "";
    private String TimePublish = "";
    private String Url = "";
    private String Cookies = "";

    public boolean isApiSignatureCookies = true;

    public Audio() {
    }

    public Audio(String title, String timePublish, String url) {
        Title = title;
        TimePublish = timePublish;
        Url = url;
    }
}
