/*
 * Builds a HashMap of event parameters. One constructor maps the three plan codes from AppConfig
 * to values chosen by vi; the other records the book, volume, chapter and page of a bookmark
 * entry.
 */
package app.ui.list;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.data.pojo.BookPageInfo;

import java.util.HashMap;

public final class EventParams extends HashMap {

    /**
     * vi 2 maps planCode2101 and planCode2102 to weekPeriodDays and planCode2202 to
     * yearPeriodDays. vi 3 uses the matching period labels in the same pattern. Any other vi maps
     * the first two codes to false and planCode2202 to true.
     */
    public EventParams(int vi) {
        switch (vi) {
            case 2: {
                String weeklyAnharad = AppConfig.planCode2101;
                int weekDays = AppConfig.weekPeriodDays;
                put(weeklyAnharad, weekDays);
                String MonthAnharad = AppConfig.planCode2102;
                put(MonthAnharad, weekDays);
                String YearAnharad = AppConfig.planCode2202;
                put(YearAnharad, AppConfig.yearPeriodDays);
                break;
            }
            case 3: {
                String weeklyAnharad = AppConfig.planCode2101;
                String weekLabel = AppConfig.labelWeekPeriod;
                put(weeklyAnharad, weekLabel);
                String MonthAnharad = AppConfig.planCode2102;
                put(MonthAnharad, weekLabel);
                String YearAnharad = AppConfig.planCode2202;
                put(YearAnharad, AppConfig.labelYearPeriod);
                break;
            }
            default: {
                String weeklyAnharad = AppConfig.planCode2101;
                Boolean flag = false;
                put(weeklyAnharad, flag);
                String MonthAnharad = AppConfig.planCode2102;
                put(MonthAnharad, flag);
                String YearAnharad = AppConfig.planCode2202;
                flag = true;
                put(YearAnharad, flag);
            }

        }
    }

    /**
     * Used for the Repro star event; the page number is stored as whatever type getPageNumber
     * returns, not as text.
     */
    public EventParams(BookPageInfo info) {
        put("book", info.getBookName());
        put("volume", info.getVolumeName());
        put("chapter", info.getChapterName());
        put("page", info.getPageNumber());
    }

}
