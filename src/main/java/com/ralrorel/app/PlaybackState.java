/*
 * Holds app-wide state as static fields, including reading and list positions, content lists,
 * filter and user strings, and the audio playlist with its index. MediaPlayerService reads
 * playlist and playlistIndex to pick a track and advances playlistIndex in playNext. The class is
 * abstract, and its only instance is EMPTY, an anonymous subclass. Its three methods look up
 * entries in addContSimpleList, which this class only declares empty.
 */
package com.ralrorel.app;

import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.AddContSimple;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.CategoryLv1Simple;
import com.ralrorel.app.data.pojo.HumanDbBook;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PlaybackState {
    public static int categoryIndex;
    /**
     * selectedPosition, like startIndex, endIndex, highlightStart and highlightEnd below, starts
     * at -1.
     */
    public static int articleIndex, selectedPosition = -1;
    public static int pageIndex;
    /**
     * MediaPlayerService treats -1, or any value at or past the playlist size, as no current
     * track.
     */
    public  static int playlistIndex;
    public static int contentPosition;
    public static int articleOffset;
    public static int readingMode;
    public static int startIndex = -1;
    public static int endIndex = -1;
    public static int fontSize;
    public static int highlightStart = -1;
    public static int highlightEnd = -1;
    public static int listPosition;
    public static String selectedCategory;
    public static String lastQuery;
    public static Article currentArticle;
    public static SpannableStringBuilder styledText;
    public static boolean isFirstPage = true;
    /** The empty state, which app/playback/Snapshot starts from. */
    public static final PlaybackState EMPTY = new PlaybackState() { };
    public static boolean isLastPage = true;
    public static boolean isBookmarked;
    public static ArrayList<Article> categoryList;
    public static ArrayList articleList = new ArrayList();
    public static final ArrayList bookmarkList = new ArrayList();
    public static final ArrayList libraryList = new ArrayList();
    public static final ArrayList downloadList = new ArrayList();
    /**
     * Raw list; MediaPlayerService casts its elements to Audio.
     */
    public static final ArrayList playlist = new ArrayList();
    public static String searchFilterA, searchFilterB, currentCategoryId;
    public static HashMap contentCache = new HashMap();
    public static boolean isNightMode, isLoading;
    public static final ArrayList historyList = new ArrayList();
    public static final ArrayList downloadQueue = new ArrayList();

    public static String pendingTitle = "";
    public static String pendingSubtitle = "";
    public static final ArrayList favoriteList = new ArrayList();
    public static final ArrayList recentList = new ArrayList();
    public static ArrayList<HumanDbBook> filteredList = new ArrayList<>();
    public static ArrayList<BookPageInfo> sortedList = new ArrayList<>();
    public static String sortKey = "";
    public static String filterKey = "";
    public static String listTitle = "";
    public static ArrayList selectionList = new ArrayList();
    public static boolean isSelectionMode = false;
    public static ArrayList pendingItems = new ArrayList();

    public static int repeatMode = 1;
    public static Uri artworkUri = null;

    public static boolean isShuffle = true, isRepeatEnabled = true;
    public static String userToken = "";
    public static String userName = "";
    public static final ArrayList<String> addContSimpleCache = new ArrayList<>();
    public static boolean isAddContLoaded = false;
    /**
     * The list that findAddContName, isAddContOwned and containsBaitai search.
     */
    public static final ArrayList<AddContSimple> addContSimpleList = new ArrayList<>();
    public static ArrayList addContIdList = new ArrayList();
    // Category ids the server info lists: forced ones of the detail layouts, those excluded from search conditions.
    public static final ArrayList searchResults = new ArrayList(), pendingQueue = new ArrayList();
    // The article, page and marker group on screen.
    public static String currentArticleId, clipArticleId, groupId, nextPageId, requestContext;
    public static int currentPosition, currentPageNumber, shuffleModeEnabled;
    public static boolean rubyOn, isAutoPlayEnabled;
    public static ArrayList<CategoryLv1Simple> categoryLv1List = new ArrayList<>(), finishedQueue = new ArrayList<>();
    public static ArrayList<String> hiddenCategoryIds = new ArrayList<>(), hiddenMenuCategoryIds = new ArrayList<>();

    /**
     * Linear scan that returns the name of the first item with an equal category2Id, or "" when
     * none matches, including on an empty list.
     */
    public static String findAddContName(String category2Id) {
        for (AddContSimple item : addContSimpleList) {
            if (item.getCategory2Id().equals(category2Id)) {
                return item.getAddContName();
            }
        }
        return "";
    }

    public static boolean isAddContOwned(String baitaiId) {
        // UserRank.hasMatchingAddCont must pass before anything else is checked. True means one of
        // the user's add-cont ids equals the add-cont id of an item whose baitai id is baitaiId.
        // For example, the user holds id A, and an item has baitai id X and add-cont id A, so the
        // answer for X is true. Items with a null add-cont id never match, and a null user gives
        // false.
        if (!UserRank.hasMatchingAddCont()) {
            return false;
        }
        UserObject user = PrefUtil.getUserObject();
        if (user != null) {
            for (UserObject.AddCont addCont : user.getAddContList()) {
                for (AddContSimple item : (ArrayList<AddContSimple>) addContSimpleList) {
                    // check if the item belongs to the same baitai
                    if (baitaiId.equals(item.getBaitaiId())) {
                        // if add cont id is not empty
                        if (item.getAddContId() != null &&
                                //check if user has add cont
                                item.getAddContId().equals(addCont.getAddContId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // check add cont list contains baitaiId
    public static boolean containsBaitai(String baitaiId) {
        // True on the first item whose baitai id equals the argument; false for an empty list.
        for (AddContSimple item : (ArrayList<AddContSimple>) addContSimpleList) {
            if (item.getBaitaiId().equals(baitaiId)) {
                return true;
            }
        }
        return false;
    }
}
