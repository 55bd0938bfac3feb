package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * バンドリングオプション
 */
@Getter
@Setter
@Element(name = "bundling_option", required = false)
public class BundlingOption implements Serializable {

    /**
     * バンドリングオプション ID
     */
    @Element(name = "bundling_option_id", required = false)
    private String mBundlingOptionId;

    /**
     * バンドリングオプションラベル
     */
    @Element(name = "bundling_option_label", required = false)
    private String mBundlingOptionLabel;

}
