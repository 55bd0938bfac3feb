/*
 * Handles a click on either a grouped section row or an image summary box, chosen by kind. Kind 0
 * resolves the clicked SectionAdapter row to a page id and finds that page in the adapter's
 * rowCache. It then logs an analytics event and opens HumanDbPageDetailActivity for the page,
 * publishing the list and index through PlaybackState. Other kinds pass the SummaryBox URL and
 * title to the fragment reached through the SummaryBoxViewHolder.
 */
package app.ui.list;

import android.content.Intent;
import android.view.View;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.activity.HumanDbPageDetailActivity;
import com.ralrorel.app.data.SectionRowData;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.SummaryBox;
import com.ralrorel.app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public ClickAction(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                SectionAdapter sectionAdapter =
                        (SectionAdapter) this.owner;
                ArrayList rowCache = sectionAdapter.rowCache;
                PositionPair pair =
                        (PositionPair) this.target;
                // Get parent position and child position
                String pageId = ((SectionRowData)
                        ((List)
                                sectionAdapter.children.get(pair.startIndex))
                                .get(pair.endIndex)).pageId;
                // A linear search by page id. If no rowCache entry matches, position stays 0 and
                // the first cached page is used, so rowCache must be non-null and non-empty.
                int position = 0;
                for (int i = 0; i < rowCache.size(); i++) {
                    if (pageId.equals(((BookPageInfo) rowCache.get(i)).getPageId())) {
                        position = i;
                        break;
                    }
                }
                String bookName = ((BookPageInfo) rowCache.get(position)).getBookName();
                String pageNumber = ((BookPageInfo) rowCache.get(position)).getPageNumber() + "";
                // Joins book, volume and chapter names and the page number with no separator: "A",
                // "B", "C" and 12 give "ABC12", and a null part appears as the text null.
                String pageName = ((BookPageInfo) rowCache.get(position)).getBookName()
                        + ((BookPageInfo) rowCache.get(position)).getVolumeName()
                        + ((BookPageInfo) rowCache.get(position)).getChapterName()
                        + ((BookPageInfo) rowCache.get(position)).getPageNumber();
                String volumeName = ((BookPageInfo) rowCache.get(position)).getVolumeName();
                String chapterName = ((BookPageInfo) rowCache.get(position)).getChapterName();
                AnalyticsTracker.trackFirebaseEvent(sectionAdapter.context,
                        "閲覧履歴画面_閲覧履歴ページタップ", bookName,
                        null, pageNumber, pageName, null, volumeName, chapterName, null);
                Intent i = new Intent(sectionAdapter.context, HumanDbPageDetailActivity.class);
                // These are shared static fields written just before startActivity, so each later
                // click overwrites the list and index set by the previous one.
                PlaybackState.sortedList = sectionAdapter.rowCache;
                PlaybackState.selectedPosition = position;
                i.putExtra("IS_FROM_SEARCH_LIST_RESULT", true);
                i.putExtra("PAGE_ID", pageId);
                sectionAdapter.context.startActivity(i);

                break;
            default:
                ImageSummaryClickListener listener = ((SummaryBoxViewHolder) owner).owner.fragment;
                SummaryBox summaryBox = (SummaryBox) target;
                listener.onClickImageSummary(summaryBox.getBoxUrl(), summaryBox.getTitle());
                break;
        }
    }
}
