/*
 * Room entity for displayReaded_table, storing one row per read group ID together with the read
 * time as a string. groupId is the non-null primary key, so each group ID appears at most once in
 * the table. The empty constructor lets Room build instances when reading rows.
 */
package com.ralrorel.app.data.pojo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "displayReaded_table")
public class DisplayReaded {

    @NonNull
    @PrimaryKey
    private String groupId; // 読了のGroup ID
    private String dateTime; // 読了時間

    public DisplayReaded(String groupId, String dateTime) {
        this.groupId = groupId;
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public DisplayReaded() {}
}
