/*
 * Holds a uid and password pair; isValid is true only when both are non-null and non-empty.
 */
package com.ralrorel.app.data;

import android.text.TextUtils;

public class AuthObject {
    private String mUid;
    private String mPwd;

    public String getPwd() {
        return mPwd;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mUid) && !TextUtils.isEmpty(mPwd);
    }

    public void setPwd(String pwd) {
        mPwd = pwd;
    }

    public void setUid(String uid) {
        mUid = uid;
    }
}
