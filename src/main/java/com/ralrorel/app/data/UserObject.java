/*
 * Builds the app's view of the current user from the session info in a login response and sorts it
 * into one of the Type values. The session constructor and update copy the rank, preview and
 * nonpayment numbers, then judgeUserType derives the type from them; the no-argument constructor,
 * or a null session, gives a guest with all three numbers at 0. Only the session constructor
 * copies the add-on content list, while both session paths fill the GA map with keys ga01 to ga10.
 * The getters return the held list and map themselves, so changes made by callers are seen here.
 */
package com.ralrorel.app.data;

import com.ralrorel.app.data.pojo.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ユーザ定義値保持クラス.
 */
public class UserObject {

    public static final String STR_KEY_USER_RANK = "USER_RANK";
    public static final String STR_KEY_PREVIEW_FLG = "PREVIEW_FLG";
    public static final String STR_KEY_NONPAYMENT_FLG = "NONPAYMENT_FLG";

    private static final int INT_USER_RANK_GUEST = 0;
    private static final int INT_USER_RANK_FREE = 1;
    private static final int INT_USER_RANK_PAID = 2;

    private static final int INT_PREVIEW_FLAG_OFF = 0;
    private static final int INT_PREVIEW_FLAG_ON = 1;
    /**
     * Preview value 2 is the one value that judgeUserType sends on to the normal rank rules.
     */
    public static final int INT_PREVIEW_FLAG_TEST = 2;

    private static final int INT_NONPAYMENT_FLAG_OFF = 0;                // 0:非未払い
    private static final int INT_NONPAYMENT_FLAG_ON = 1;                 // 1:未払い

    // Private variants.
    private int mUserRank;
    private int mPreviewFlg;
    private int mNonPaymentFlg;
    private ArrayList<AddCont> mAddContList = new ArrayList<>();
    private Type mUserType;
    private HashMap<String, String> mGaHashMap = new HashMap<>();
    /**
     * Set only by the constructors: TRUE for the session constructor even when the session is
     * null, FALSE for the no-argument one. update never changes it.
     */
    private Boolean mLoginFlg;

    public Boolean getLoginFlg() {
        return mLoginFlg;
    }

    /**
     * ユーザ種別.
     */
    public enum Type {
        /** ゲスト */
        GUEST,
        /** フリー */
        FREE,
        /** 有料 */
        PAID,
        /** 未払い */
        NON_PAID,
        /** ベータ版フリー*/
        PREVIEW_FREE,
        /** ベータ版有料*/
        PREVIEW_PAID
    }

    // Constructor. ------------------------------------------------------------------------------

    /**
     * コンストラクタ.
     */
    public UserObject(Login.Body.ResponseInfo.SessionInfo sessionInfo) {
        // The login flag is TRUE even when sessionInfo is null, so a guest built here still counts
        // as logged in.
        mLoginFlg = Boolean.TRUE;
        if (sessionInfo == null) {
            initUserGuest();
        } else {
            initUser(sessionInfo);
        }
    }

    /**
     * コンストラクタ.
     */
    public UserObject() {
        mLoginFlg = Boolean.FALSE;
        initUserGuest();
    }

    /**
     * Always puts the same ten keys. Values are taken as the session returns them, and a null
     * value is kept, since HashMap accepts null values.
     */
    private Map<String, String> getGAParams(Login.Body.ResponseInfo.SessionInfo sessionInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("ga01", sessionInfo.getGa01());
        params.put("ga02", sessionInfo.getGa02());
        params.put("ga03", sessionInfo.getGa03());
        params.put("ga04", sessionInfo.getGa04());
        params.put("ga05", sessionInfo.getGa05());
        params.put("ga06", sessionInfo.getGa06());
        params.put("ga07", sessionInfo.getGa07());
        params.put("ga08", sessionInfo.getGa08());
        params.put("ga09", sessionInfo.getGa09());
        params.put("ga10", sessionInfo.getGa10());
        return params;
    }

    private void initUser(Login.Body.ResponseInfo.SessionInfo sessionInfo) {
        mUserRank = sessionInfo.getUserRank();
        mPreviewFlg = sessionInfo.getPreviewFlg();
        mNonPaymentFlg = sessionInfo.getNonpaymentFlg();

        // A new list replaces the old one, and a null add-on list from the session leaves it
        // empty, not null.
        mAddContList = new ArrayList<>();
        if (sessionInfo.getAddContList() != null) {
            for (int i = 0; i < sessionInfo.getAddContList().size(); i++) {
                // AddCont is an inner class, so each entry is created for this UserObject, and its
                // private fields are written directly because it has no setters.
                AddCont addCont = new AddCont();
                addCont.mAddContId = sessionInfo.getAddContList()
                        .get(i).getAddContId();
                addCont.mAddContName = sessionInfo.getAddContList()
                        .get(i).getAddContName();
                mAddContList.add(addCont);
            }
        }
        mUserType = judgeUserType(sessionInfo);
        // putAll merges into the existing map; the same ten keys are always written, so after this
        // step they hold the session values.
        mGaHashMap.putAll(getGAParams(sessionInfo));
    }

    /**
     * Resets only the three numbers and the type; the add-on list and the GA map keep whatever
     * they held, which matters when update is called with null.
     */
    private void initUserGuest() {
        mUserRank = 0;
        mPreviewFlg = 0;
        mNonPaymentFlg = 0;

        mUserType = Type.GUEST;
    }

    /**
     * Worked cases: preview 1 with rank 2 gives PREVIEW_PAID; preview 1 with rank 3 breaks out and
     * reaches the rank switch, where the default gives GUEST; preview 2 with rank 2 and nonpayment
     * 1 gives NON_PAID; preview 5 gives GUEST at once.
     */
    private Type judgeUserType(Login.Body.ResponseInfo.SessionInfo sessionInfo) {

        // ログイン情報が無いのでゲスト扱
        if (sessionInfo == null) {
            return Type.GUEST;
        }

        int userRank = sessionInfo.getUserRank();
        int previewFlg = sessionInfo.getPreviewFlg();
        int nonPaymentFlag = sessionInfo.getNonpaymentFlg();

        // プレビューユーザ(または、テストユーザ)
        // ・ユーザランクがフリー、または有料
        // ・プレビューフラグが 1((ベータ版):、2(テストユーザ)
        // ・未払いフラグは無視
        if (previewFlg != INT_PREVIEW_FLAG_OFF) {

            switch (previewFlg) {
                case INT_PREVIEW_FLAG_ON:
                    if (userRank == INT_USER_RANK_GUEST) {
                        return Type.GUEST;
                    } else if (userRank == INT_USER_RANK_FREE) {
                        return Type.PREVIEW_FREE;
                    } else if (userRank == INT_USER_RANK_PAID) {
                        return Type.PREVIEW_PAID;
                    }
                    // A preview-1 user with an unknown rank reaches the rank switch below, which
                    // then returns GUEST.
                    break;
                case INT_PREVIEW_FLAG_TEST:
                    // 通常モードの該当Caseに従う
                    break;
                default:
                    return Type.GUEST;
            }
        }

        // プレビューユーザ(ベータ版)以外、または テストユーザでない場合
        switch (userRank) {
            case INT_USER_RANK_GUEST:
                return Type.GUEST;
            case INT_USER_RANK_FREE:
                return Type.FREE;
            case INT_USER_RANK_PAID:
                // The nonpayment flag is looked at only for paid rank; any value other than 0 or 1
                // breaks out and ends as GUEST.
                if (nonPaymentFlag == INT_NONPAYMENT_FLAG_OFF) {
                    return Type.PAID;
                } else if (nonPaymentFlag == INT_NONPAYMENT_FLAG_ON) {
                    return Type.NON_PAID;
                }
                break;
            default:
                break;
        }
        // The fallback for every case not matched above, so the method never returns null.
        return Type.GUEST;
    }

    /**
     * ユーザーランク取得.
     *
     * @return int ユーザーランク
     */
    public int getUserRank() {
        return this.mUserRank;
    }

    /**
     * プレビューフラグ取得.
     *
     * @return int プレビューフラグ
     */
    public int getPreviewFlg() {
        return this.mPreviewFlg;
    }

    /**
     * 未払いフラグ取得.
     *
     * @return int 未払いフラグ
     */
    public int getNonPaymentFlg() {
        return this.mNonPaymentFlg;
    }

    /**
     * 追加コンテンツリスト取得.
     *
     * @return ArrayList<AddCont> 追加コンテンツリスト
     */
    public ArrayList<AddCont> getAddContList() {
        // The list returned is the one held here, not a copy.
        return this.mAddContList;
    }

    /**
     * ユーザ種別を取得する.
     */
    public Type getUserType() {
        return this.mUserType;
    }

    /**
     * GA HashMapを取得する.
     */
    public HashMap<String, String> getGaHashMap() {
        // The map returned is the one held here, so a later update clears and refills the same
        // instance a caller may be holding.
        return mGaHashMap;
    }

    // Nested class. -----------------------------------------------------------------------------

    /**
     * 追加コンテンツクラス.
     */
    public class AddCont {

        // Private variants.
        private String mAddContId;
        /**
         * Written only by initUser in the outer class; there are no setters.
         */
        private String mAddContName;

        /**
         * 追加コンテンツIDを取得.
         *
         * @return String 追加コンテンツID
         */
        public String getAddContId() {
            return this.mAddContId;
        }

        /**
         * 追加コンテンツ名を取得.
         *
         * @return String 追加コンテンツ名
         */
        public String getAddContName() {
            return this.mAddContName;
        }
    }

    /**
     * Refreshes the numbers, the type and the GA map from a new session, but keeps the add-on list
     * and the login flag from construction. A null session resets the numbers and type to guest
     * and leaves the GA map unchanged.
     */
    public void update(Login.Body.ResponseInfo.SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            initUserGuest();
        } else {
            mUserRank = sessionInfo.getUserRank();
            mPreviewFlg = sessionInfo.getPreviewFlg();
            mNonPaymentFlg = sessionInfo.getNonpaymentFlg();
            mUserType = judgeUserType(sessionInfo);

            if (mGaHashMap != null) {
                // The map is cleared before it is refilled, so only the ten keys from the new
                // session remain.
                mGaHashMap.clear();
            }
            mGaHashMap.putAll(getGAParams(sessionInfo));
        }
    }
}
