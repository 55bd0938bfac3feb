/*
 * Describes each content table as an enum constant whose name yields the table name, URI matcher
 * codes, MIME types, content URI and column list. Codes come from the ordinal: MEDIA_INFO_LIST
 * gets 0 and 1, and ARTICLE_INFO_LIST gets 10 and 11, so reordering the constants changes every
 * code.
 */
package app.db;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ContentTable {

    MEDIA_INFO_LIST("_id", "media_id", "media_name", "publish_date"),
    ARTICLE_INFO_LIST("_id", "group_id", "publish_date", "media_id", "media_name", "men_id", "men_name",
            "api_image_url", "title_headline", "text_data", "magazine_id", "page_id", "page_number",
            "other_headline_data", "news_category_name_lv1", "news_category_name_lv2", "digital_original_flag",
            "past_data_flag", "paper_publish_expired_flag");

    public final String tableName;
    public final int dirCode;
    public final int itemCode;
    public final String dirMimeType;
    public final String itemMimeType;
    public final Uri contentUri;
    public final List<String> columns;

    ContentTable(String... columns) {
        // For ARTICLE_INFO_LIST the table name is article_info_list, which is also appended as the
        // last path segment of the content URI.
        this.tableName = name().toLowerCase();
        dirCode = ordinal() * 10;
        itemCode = ordinal() * 10 + 1;
        dirMimeType =
                "vnd.android.cursor.dir/vnd.com.ralrorel.app." + this.tableName;
        itemMimeType =
                "vnd.android.cursor.item/vnd.com.ralrorel.app." + this.tableName;
        contentUri =
                Uri.parse("content://com.ralrorel.app.provider.DBContentsProvider" + "/"
                        + this.tableName);
        // Wrapped read-only so callers can't change the shared column list.
        this.columns = Collections.unmodifiableList(Arrays.asList(columns));
    }
}
