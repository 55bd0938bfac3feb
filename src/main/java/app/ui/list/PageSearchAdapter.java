/*
 * Shows page-search results in a RecyclerView. Each non-null BookPageInfo becomes a titled row,
 * while a null entry becomes a LoadMoreViewHolder row that is never bound to data. A title row
 * numbers its match from 1 and can show the neighbouring text with the <em> markers removed,
 * giving every occurrence of each highlight string a background span. Taps go to
 * itemClickListener, which the constructor does not set and which must be assigned before a row is
 * tapped.
 */
package app.ui.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.BookPageInfo;

import java.util.List;

public final class PageSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context activity;
    public OnBookPageClickListener itemClickListener;
    public final List matchedPages;
    public boolean showNeighborText;

    public PageSearchAdapter(Context context, List pages, boolean isShowNeighborText) {
        this.activity = context;
        this.matchedPages = pages;
        this.showNeighborText = isShowNeighborText;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context activity = this.activity;
        // The view type comes from getItemViewType: 0 for a page, 1 for a null entry.
        if (viewType == 0) {
            return new TitleViewHolder(LayoutInflater.from(activity).inflate(2131558603, parent, false));
        }
        return new LoadMoreViewHolder(LayoutInflater.from(activity).inflate(2131558614, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int matched) {
        if (viewHolder instanceof TitleViewHolder) {
            final BookPageInfo pageInfo = (BookPageInfo) this.matchedPages.get(matched);
            if (pageInfo != null) {
                // Parts are joined with full-width spaces; for index 0 of a result on page 12, the
                // text starts with 1. and ends with 12ページ.
                String pageContent = new StringBuilder().append(matched + 1).append(".　").append(pageInfo.getBookName()).append("　").append(pageInfo.getVolumeName()).append("　").append(pageInfo.getChapterName()).append("　").append(pageInfo.getPageNumber()).append("ページ").toString();
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                titleViewHolder.titleText.setText(pageContent);
                String neighborText = pageInfo.getNeighborText();
                if (this.showNeighborText) {
                    // A null or empty neighbour text hides the subtitle even when showNeighborText
                    // is on.
                    if (neighborText == null || neighborText.isEmpty()) {
                        titleViewHolder.subtitleText.setVisibility(View.GONE);
                    } else {
                        titleViewHolder.subtitleText.setVisibility(View.VISIBLE);
                        titleViewHolder.subtitleText.setText(neighborText);
                        TextView textView = titleViewHolder.subtitleText;
                        List<String> highlightList = pageInfo.getHighlightList();
                        // The text is read back from the view after setText, and the markers are
                        // stripped before spanning, so highlight offsets refer to the text without
                        // <em> and </em>.
                        String plainText = textView.getText().toString();
                        if (plainText.contains("<em>")) {
                            plainText = plainText.replace("<em>", "");}
                        if (plainText.contains("</em>")) {
                            plainText = plainText.replace("</em>", "");}
                        SpannableString spannableString = new SpannableString(plainText);
                        for (String highlight : highlightList) {
                            // The first search only tests for presence. The inner loop then finds
                            // each match starting at searchFrom and restarts one character after
                            // it, so overlapping matches count: highlight aa in aaa yields spans
                            // at 0 and 1. An empty highlight matches at every index and adds
                            // zero-length spans.
                            int matchIndex = plainText.indexOf(highlight);
                            for (int searchFrom = 0; searchFrom < plainText.length() && matchIndex != -1; searchFrom = matchIndex + 1) {
                                matchIndex = plainText.indexOf(highlight, searchFrom);
                                if (matchIndex == -1) {
                                    break;
                                }
                                spannableString.setSpan(new BackgroundColorSpan(-256),
                                        matchIndex, matchIndex + highlight.length(), 33);
                            }
                        }
                        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    }
                } else {
                    titleViewHolder.subtitleText.setVisibility(View.GONE);
                }
                titleViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        // Reports the position captured at bind time, which stays unchanged until
                        // the row is bound again.
                        itemClickListener.onClickItem(pageInfo, matched);
                    }
                });
            }
        }
    }

    @Override
    // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        List pages = this.matchedPages;
        // A null list yields no rows instead of failing.
        if (pages == null) {
            return 0;
        }
        return pages.size();
    }

    @Override
    // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int matchedPage) {
        // Null entries become type 1, the load-more row.
        if (this.matchedPages.get(matchedPage) == null) {return 1;}
        return 0;
    }
 }
