/*
 * Maps a server settings API response carrying layout switch dates, a minimum app version,
 * maintenance notices, text start dates, group layout rules, exclusion lists, additional-content
 * permissions, regional entries and a storage capacity. Lombok @Data covers head and body on the
 * root, and @Getter covers the response and its helper classes. Body has no getters, so callers
 * reach the data through getResponseInfo. Most elements are optional, but several helper classes
 * require their children whenever the parent element appears.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import lombok.Data;
import lombok.Getter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * 紙面サーバー設定取得APIのルート
 */
@Data
@Root(name = "api_xml", strict = false)
public class ServerShimen {

    @SuppressWarnings("unused")
    @Element(name = "head")
    private Head mHead;

    @SuppressWarnings("unused")
    @Element(name = "body", required = false)
    private Body mBody;
    public static class Body{
        // Response
        @SuppressWarnings("unused")
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        // Request
        @SuppressWarnings("unused")
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        public static class RequestInfo {
        }
        /**
         * Inside this class RegionalMen means Body.RegionalMen, with enddate, menid and startdate;
         * it shadows the package-level RegionalMen with men_name fields. Moving this class out of
         * Body would silently switch mRegionalMenList to the other type. max_storage_capacity is
         * the only required element here, so a response lacking it fails to deserialize.
         */
        @Getter
        public static class ResponseInfo {
            // 新レイアウト有効日
            @SuppressWarnings("unused")
            @Element(name = "enable_new_layout_date", required = false)
            private String mEnableNewLayoutDate;

            // アプリ最小バージョン
            @SuppressWarnings("unused")
            @Element(name = "app_version_min", required = false)
            private AppVersionMin mAppVersionMin;

            // テキスト開始日リスト
            @SuppressWarnings("unused")
            @ElementList(name = "text_start_date_list", required = false)
            private ArrayList<TextStartDate> mTextStartDateList;

            // メンテナンス情報(hr)
            @SuppressWarnings("unused")
            @Element(name = "maintenance_hr", required = false)
            private Maintenence_hr mMaintenance_hr;

            // HD有効日
            @SuppressWarnings("unused")
            @Element(name = "hd_enable_date", required = false)
            private String mHdEnableDate;

            // グループ詳細表示レイアウトリスト
            @SuppressWarnings("unused")
            @ElementList(name = "group_detail_layout", required = false)
            private ArrayList<Layout> mGroupDetailLayoutList;

            // 次頁遷移上限番号
            @SuppressWarnings("unused")
            @Element(name = "hr_nextpage_max_number", required = false)
            private String mHrNextPageMaxNumber;

            // 検索条件除外カテゴリリスト
            @SuppressWarnings("unused")
            @ElementList(name = "exclude_search_conditions_category_list", required = false)
            private ArrayList<String> mExcludeSearchConditionsCategoryList;

            // メンテナンス情報
            @SuppressWarnings("unused")
            @Element(name = "maintenance", required = false)
            private Maintenence mMaintenance;

            // 追加コンテンツ権限リスト
            @SuppressWarnings("unused")
            @ElementList(name = "add_contents_authority_list", required = false)
            private ArrayList<AddCont> mAddContList;

            // 地域情報リスト
            @SuppressWarnings("unused")
            @ElementList(name = "regional_men_list", required = false)
            private ArrayList<RegionalMen> mRegionalMenList;

            // 除外親カテゴリIDリスト
            @SuppressWarnings("unused")
            @ElementList(name = "exclude_parent_category_id_list", required = false)
            private ArrayList<String> mExcludeParentCategoryIdList;

            // 最大ストレージ容量
            @SuppressWarnings("unused")
            @Element(name = "max_storage_capacity")
            private String mMaxStorageCapacity;

            /**
             * One additional-content permission entry. Every child is optional text, so absent IDs
             * and names stay null.
             */
            @Getter
            public static class AddCont{
                // 追加コンテンツ名
                @SuppressWarnings("unused")
                @Element(name = "add_contents_name", required = false)
                private String mAddContName;

                // 媒体ID
                @SuppressWarnings("unused")
                @Element(name = "baitai_id", required = false)
                private String mBaitaiId;

                // 媒体名
                @SuppressWarnings("unused")
                @Element(name = "baitai_name", required = false)
                private String mBaitaiName;

                // カテゴリ1ID
                @SuppressWarnings("unused")
                @Element(name = "category1_id", required = false)
                private String mCategory1Id;

                // カテゴリ2ID
                @SuppressWarnings("unused")
                @Element(name = "category2_id", required = false)
                private String mCategory2Id;

                // 追加コンテンツID
                @SuppressWarnings("unused")
                @Element(name = "add_contents_id", required = false)
                private String mAddContId;
            }

        }
        /**
         * enddate, menid and startdate are all required, so one regional entry lacking any of them
         * fails the whole response. Dates stay raw text.
         */
        @Getter
        public static class RegionalMen {
            // 終了日
            @SuppressWarnings("unused")
            @Element(name = "enddate")
            private String mEndDate;

            // 面ID
            @SuppressWarnings("unused")
            @Element(name = "menid")
            private String mMenId;

            // 開始日
            @SuppressWarnings("unused")
            @Element(name = "startdate")
            private String mStartDate;
        }

        /**
         * The element text becomes the category ID and the optional force attribute stays null
         * when not given. For example, a category_id element with force="1" and text 12 yields ID
         * "12" and force "1", both as strings.
         */
        @Root(name = "category_id")
        @Getter
        public static class CategoryId {
            // カテゴリID
            @SuppressWarnings("unused")
            @Text()
            private String mCagtegoryId;

            // force属性
            @SuppressWarnings("unused")
            @Attribute(name = "force", required = false)
            private String mForce;
        }

        /**
         * Same text-plus-attribute shape as CategoryId: the element text is the start date, and
         * the optional id attribute is stored alongside it, or null when absent.
         */
        @Root(name = "text_start_date")
        @Getter
        public static class TextStartDate {
            // テキスト開始日
            @SuppressWarnings("unused")
            @Text
            private String mTextStartDate;

            // ID
            @SuppressWarnings("unused")
            @Attribute(name = "id", required = false)
            private String mId;
        }

        /**
         * Pairs an optional type string with an optional category_id_list of CategoryId items;
         * either may come back null.
         */
        @Getter
        public static class Layout {

            // 種別
            @SuppressWarnings("unused")
            @Element(name = "type", required = false)
            private String mType;

            // カテゴリIDリスト
            @SuppressWarnings("unused")
            @ElementList(name = "category_id_list", required = false)
            private ArrayList<CategoryId> mCategoryIdList;
        }

        /**
         * When app_version_min is present, both android and message must be too. The version stays
         * text, so comparing it with an installed version is left to callers.
         */
        @Getter
        public static class AppVersionMin {
            // Android最小バージョン
            @SuppressWarnings("unused")
            @Element(name = "android")
            private String mAndroid;

            // メッセージ
            @SuppressWarnings("unused")
            @Element(name = "message")
            private String mMessage;
        }

        /**
         * Bound to maintenance_hr with the same shape as Maintenence; once the element exists,
         * both message and status are required.
         */
        @Getter
        public static class Maintenence_hr {
            // メッセージ
            @SuppressWarnings("unused")
            @Element(name = "message")
            private String mMessage;

            // メンテナンス状態
            @SuppressWarnings("unused")
            @Element(name = "status")
            private String mStatus;
        }

        /**
         * Bound to maintenance; status is kept as raw text, so callers decide which values mean
         * maintenance is active.
         */
        @Getter
        public static class Maintenence {
            // メッセージ
            @SuppressWarnings("unused")
            @Element(name = "message")
            private String mMessage;

            // メンテナンス状態
            @SuppressWarnings("unused")
            @Element(name = "status")
            private String mStatus;
        }
    }

    /**
     * Throws NullPointerException when the optional body was absent, so check the body before
     * calling.
     */
    public Body.ResponseInfo getResponseInfo() {
        return mBody.mResponseInfo;
    }
}
