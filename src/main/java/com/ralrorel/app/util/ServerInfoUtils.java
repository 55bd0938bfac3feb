/*
 * Keeps server-supplied configuration in the static fields of PlaybackState and answers date and
 * layout questions from it. saveServerInfo stores a ServerShimen as JSON under the "INFO_XML" key
 * of the default SharedPreferences, then fills the PlaybackState lists and values. loadServerInfo
 * reads that JSON back and fills them the same way, so the state can be rebuilt after a restart.
 * classifyCategory, mapRegionalMen, isBeforeEnableDate and isAfterTextStartDate read those fields,
 * so their answers depend on which server info was last loaded or saved. The remaining methods are
 * string helpers, a ruby-markup check over an article and a scan of downloaded newspaper folders.
 */
package com.ralrorel.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.NewspaperData;
import com.ralrorel.app.data.pojo.AddContSimple;
import com.ralrorel.app.data.pojo.ServerShimen;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.model.NewsArticle;

public abstract class ServerInfoUtils {
   /**
    * Each id is three characters, the same prefix length that listDownloadedNewspapers cuts from
    * folder names.
    */
   public static final String[] MEDIA_IDS = {"S01", "S02", "S06", "S07"};

   /**
    * Matches only the all-lowercase or all-uppercase opening tag exactly, so "<Ruby>" or a tag
    * with attributes is not found; a null html throws NullPointerException.
    */
   public static boolean containsRuby(String html) {
      return html.contains("<ruby>") || html.contains("<RUBY>");
   }

   /**
    * Turns an eight-character yyyyMMdd string into yyyy-MM-dd with a fixed "+09:00" offset
    * appended; characters past the eighth are dropped, and input shorter than eight throws
    * StringIndexOutOfBoundsException.
    */
   public static String toDashedDate(String yyyyMMdd) {
      if (yyyyMMdd == null) {
         return null;
      } else {
         StringBuilder sb = new StringBuilder();
         sb.append(yyyyMMdd.substring(0, 4));
         sb.append("-");
         sb.append(yyyyMMdd.substring(4, 6));
         sb.append("-");
         sb.append(yyyyMMdd.substring(6, 8));
         sb.append("+09:00");
         return sb.toString();
      }
   }

   // The publish date (yyyyMMdd) at the end of an edition id (the media id followed by the date).
   public static String getEndDate(String editionId) {
      // Takes the last eight characters whatever the prefix length, so an id shorter than eight
      // characters throws StringIndexOutOfBoundsException.
      return editionId == null ? null : editionId.substring(editionId.length() - 8);
   }

   // 0: default layout, 1: "F3-1" layout, 2: "F3-3" layout
   public static int classifyCategory(String categoryDate, String categoryId) {
      // Forced ids are checked before any date test, so a forced category gets its layout even
      // when it is dated before the new-layout date.
      if (PlaybackState.searchResults.contains(categoryId)) {
         return 1;
      } else if (PlaybackState.historyList.contains(categoryId)) {
         return 2;
      } else {
         // pendingTitle holds the server's new-layout date; with dashes removed it must parse as
         // an integer, or parseInt below throws.
         String baseStr = PlaybackState.pendingTitle.replace("-", "");
         String numStr;
         // Accepts either a bare yyyyMMdd value or anything that starts with yyyy-MM-dd, such as a
         // date with a time after it; any other length falls back to the default layout.
         if (categoryDate.length() == 8) {
            numStr = categoryDate;
         } else if (categoryDate.length() >= 10) {
            numStr = categoryDate.substring(0, 10).replace("-", "");
         } else {
            numStr = "";
         }

         if (numStr.isEmpty()) {
            return 0;
         }

         // An eight-digit yyyyMMdd number orders the same way as the date it encodes, so a plain
         // integer comparison tells whether the category date is before the new-layout date.
         int baseValue = Integer.parseInt(baseStr);
         int itemValue = Integer.parseInt(numStr);
         if (itemValue < baseValue) {
            return 0;
         } else if (PlaybackState.favoriteList.contains(categoryId)) {
            return 1;
         } else {
            return PlaybackState.recentList.contains(categoryId) ? 2 : 0;
         }
      }
   }

   /**
    * Returns one unchecked NewspaperData per entry under the dxviewer folder whose name is exactly
    * eleven characters: the first three become the media id and the last eight the publish date.
    * Other names are skipped, and a missing folder yields an empty list.
    */
   public static ArrayList listDownloadedNewspapers(Context context) {
      ArrayList papers = new ArrayList();
      File baseDir = context.getExternalFilesDir((String)null);
      File parent = new File(baseDir, "/data/com.ralrorel.app/dxviewer");
      if (!parent.exists()) {
         return papers;
      } else {
         File[] files = parent.listFiles();
         File[] fileArr = files;
         int i = 0;

         for (int len = files.length; i < len; ++i) {
            File file = fileArr[i];
            String fileName = file.getName();
            if (fileName.length() == 11) {
               String mediaId = fileName.substring(0, 3);
               String publishDate = fileName.substring(3, 11);
               NewspaperData npd = new NewspaperData(mediaId, publishDate);
               npd.isChecked = false;
               papers.add(npd);
            }
         }

         return papers;
      }
   }

   /**
    * Maps the publish date of each "S01" paper to the men id of the first regional range that
    * contains it; other media ids are skipped. Duplicate dates are harmless because the mapping
    * depends only on the date.
    */
   public static HashMap mapRegionalMen(ArrayList papers) {
      HashMap map = new HashMap();
      Iterator iterator = papers.iterator();

      // The inner do-while skips papers that are not "S01"; the method returns from inside it once
      // the iterator runs out.
      while(true) {
         NewspaperData item;
         do {
            if (!iterator.hasNext()) {
               return map;
            }

            item = (NewspaperData)iterator.next();
         } while(!item.getMediaId().equals("S01"));

         String publishDate = item.getPublishDate();
         // null or empty dates are mapped as they are
         String mapping = publishDate;
         if (publishDate != null && !publishDate.isEmpty()) {
            mapping = null;
            // Only eight-character dates are looked up; any other non-empty length leaves the
            // mapping null.
            if (publishDate.length() == 8) {
               try {
                  int dateNum = Integer.parseInt(publishDate);
                  // Fallback value kept when no range covers the date, including when pendingItems
                  // is empty.
                  mapping = "P7,JO";

                  for(int i = 0; i < PlaybackState.pendingItems.size(); ++i) {
                     String start = ((ServerShimen.Body.RegionalMen)PlaybackState.pendingItems.get(i)).getStartDate();
                     String end = ((ServerShimen.Body.RegionalMen)PlaybackState.pendingItems.get(i)).getEndDate();
                     // Range bounds may be written with dashes; after the dashes are removed both
                     // must be eight digits, and both ends are inclusive. A range with unparsable
                     // bounds is skipped and the search goes on.
                     if (start != null && end != null) {
                        start = start.replace("-", "");
                        end = end.replace("-", "");
                        if (start.length() == 8 && end.length() == 8) {
                           try {
                              int startNum = Integer.parseInt(start);
                              int endNum = Integer.parseInt(end);
                              if (startNum <= dateNum && dateNum <= endNum) {
                                 mapping = ((ServerShimen.Body.RegionalMen)PlaybackState.pendingItems.get(i)).getMenId();
                                 break;
                              }
                           } catch (NumberFormatException e) {
                              continue;
                           }
                        }
                     }
                  }
               } catch (NumberFormatException e) {
                  // an unparsable date maps to null
               }
            }
         }

         // The key is the paper's original publish date string, so a null date is stored under a
         // null key.
         map.put(item.getPublishDate(), mapping);
      }
   }

   /**
    * Checks the title headline, the other headline, every body text, then every image and movie
    * caption, and stops at the first one that contains ruby; each field checked must be non-null
    * because containsRuby calls contains on it.
    */
   public static boolean hasRuby(NewsArticle article) {
      if (containsRuby(article.titleHeadlineRuby)) {
         return true;
      } else if (containsRuby(article.otherHeadlineDataRuby)) {
         return true;
      } else {
         int i;
         for(i = 0; i < article.bodyTexts.size(); ++i) {
            if (containsRuby(article.bodyTexts.get(i).textDataRuby)) {
               return true;
            }
         }

         for(i = 0; i < article.imageGroups.size(); ++i) {
            if (containsRuby(article.imageGroups.get(i).captionRuby)) {
               return true;
            }
         }

         for(i = 0; i < article.movieGroups.size(); ++i) {
            if (containsRuby(article.movieGroups.get(i).captionRuby)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns true only for "S01" or "S02" papers whose date is on or after the HD enable date
    * stored in pendingSubtitle; every other media id, a null input, an empty enable date or a
    * parse failure gives false.
    */
   public static boolean isBeforeEnableDate(String mediaId, String publishDate, String format) {
      if (mediaId == null) {
         return false;
      } else if (publishDate == null) {
         return false;
      } else if (mediaId.equals("SDG")) {
         return false;
      } else if (!mediaId.equals("S01") && !mediaId.equals("S02")) {
         return false;
      } else if (TextUtils.isEmpty(PlaybackState.pendingSubtitle)) {
         return false;
      } else {
         // format is the pattern of publishDate, while the stored enable date is always parsed as
         // yyyy-MM-dd; both use the default time zone, so the comparison is consistent.
         SimpleDateFormat sdFormat = new SimpleDateFormat(format, Locale.JAPANESE);
         SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

         try {
            Date lhs = sdFormat.parse(publishDate);
            Date rhs = sdFormat2.parse(PlaybackState.pendingSubtitle);
            return !lhs.before(rhs);
         } catch (ParseException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Returns true for "SDG" and, for other media, when the publish date is on or after that
    * media's text start date in selectionList. A publish date longer than eight characters is read
    * as yyyy-MM-dd from its first ten, otherwise as yyyyMMdd, so a shorter one throws
    * StringIndexOutOfBoundsException.
    */
   public static boolean isAfterTextStartDate(String mediaId, String publishDate) {
      if (mediaId == null) {
         return false;
      } else if (publishDate == null) {
         return false;
      } else if (mediaId.equals("SDG")) {
         return true;
      } else {
         SimpleDateFormat dsdf;
         SimpleDateFormat dedf;
         String cDate;
         if (publishDate.length() > 8) {
            cDate = publishDate.substring(0, 10);
            dsdf = new SimpleDateFormat("yyyy-MM-dd");
            dsdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            dedf = new SimpleDateFormat("yyyy-MM-dd");
            dedf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
         } else {
            cDate = publishDate.substring(0, 8);
            dsdf = new SimpleDateFormat("yyyyMMdd");
            dsdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            dedf = new SimpleDateFormat("yyyyMMdd");
            dedf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
         }

         Date startDate = new Date();
         Date endDate = new Date();
         String daybaseStr = "";
         // The first entry whose id equals mediaId wins; if none matches, daybaseStr stays empty
         // and the result is false.
         Iterator iterator = PlaybackState.selectionList.iterator();

         while(iterator.hasNext()) {
            ServerShimen.Body.TextStartDate selectionItem = (ServerShimen.Body.TextStartDate)iterator.next();
            if (selectionItem.getId().equals(mediaId)) {
               daybaseStr = selectionItem.getTextStartDate();
               break;
            }
         }

         if (daybaseStr.isEmpty()) {
            return false;
         } else {
            try {
               // The text start date is parsed with the same pattern as the publish date, so both
               // must use the same form, and both are read in the Asia/Tokyo time zone.
               startDate = dsdf.parse(cDate);
               endDate = dedf.parse(daybaseStr);
            } catch (ParseException e) {
               e.printStackTrace();
               return false;
            }

            return !startDate.before(endDate);
         }
      }
   }

   /**
    * Rebuilds PlaybackState from the JSON last stored by saveServerInfo and returns whether
    * anything was deserialized. Unlike saveServerInfo, it leaves addContSimpleList and
    * pendingItems as they are when the stored data has no matching list.
    */
   public static boolean loadServerInfo() {
      Context context = GlobalApp.instance;
      ServerShimen serverShimen = null;
      SharedPreferences prefs;
      if ((prefs = PreferenceManager.getDefaultSharedPreferences(context)) != null) {
         String json = prefs.getString("INFO_XML", "");
         serverShimen = (ServerShimen)(new JsonSerializer()).fromJson(ServerShimen.class, json);
      }

      if (serverShimen == null) {
         return false;
      } else if (serverShimen.equals("")) {
         return false;
      } else {
         // classifyCategory compares category dates against this value.
         PlaybackState.pendingTitle = serverShimen.getResponseInfo().getEnableNewLayoutDate();
         List layoutBlankList;
         int j;
         int secondIndex;
         String productCode;
         // The four layout lists are emptied before refilling so that repeated loads do not pile
         // up duplicate ids.
         if (PlaybackState.favoriteList.size() > 0) {
            PlaybackState.favoriteList.clear();
         }

         if (PlaybackState.recentList.size() > 0) {
            PlaybackState.recentList.clear();
         }

         if (PlaybackState.searchResults.size() > 0) {
            PlaybackState.searchResults.clear();
         }

         if (PlaybackState.historyList.size() > 0) {
            PlaybackState.historyList.clear();
         }

         // Ids of F3-1 layouts go to favoriteList and, when force is "1", also to searchResults;
         // F3-3 layouts feed recentList and historyList the same way. Other layout types are
         // ignored.
         if ((layoutBlankList = serverShimen.getResponseInfo().getGroupDetailLayoutList()) != null) {
            for(j = 0; j < layoutBlankList.size(); ++j) {
               productCode = ((ServerShimen.Body.Layout)layoutBlankList.get(j)).getType();
               if (productCode.equals("F3-1")) {
                  for(secondIndex = 0; secondIndex < ((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().size(); ++secondIndex) {
                     PlaybackState.favoriteList.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().get(secondIndex)).getCagtegoryId());
                     String pendingAll;
                     if ((pendingAll = ((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().get(secondIndex)).getForce()) != null && pendingAll.equals("1")) {
                        PlaybackState.searchResults.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().get(secondIndex)).getCagtegoryId());
                     }
                  }
               }

               if (productCode.equals("F3-3")) {
                  for(secondIndex = 0; secondIndex < ((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().size(); ++secondIndex) {
                     PlaybackState.recentList.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().get(secondIndex)).getCagtegoryId());
                     String pendingAll;
                     if ((pendingAll = ((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().get(secondIndex)).getForce()) != null && pendingAll.equals("1")) {
                        PlaybackState.historyList.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)layoutBlankList.get(j)).getCategoryIdList().get(secondIndex)).getCagtegoryId());
                     }
                  }
               }
            }
         }

         ArrayList pendingAll1;
         // downloadQueue and pendingQueue are refilled in place as the same list objects, while
         // selectionList and pendingItems below are replaced by the server's own lists.
         if ((pendingAll1 = PlaybackState.downloadQueue).size() > 0) {
            pendingAll1.clear();
         }

         if (serverShimen.getResponseInfo().getExcludeParentCategoryIdList() != null) {
            pendingAll1.addAll(serverShimen.getResponseInfo().getExcludeParentCategoryIdList());
         }

         ArrayList pendingList;
         if ((pendingList = PlaybackState.pendingQueue).size() > 0) {
            pendingList.clear();
         }

         if (serverShimen.getResponseInfo().getExcludeSearchConditionsCategoryList() != null) {
            pendingList.addAll(serverShimen.getResponseInfo().getExcludeSearchConditionsCategoryList());
         }

         // isBeforeEnableDate compares publish dates against this value.
         PlaybackState.pendingSubtitle = serverShimen.getResponseInfo().getHdEnableDate();
         if (serverShimen.getResponseInfo().getTextStartDateList() != null) {
            PlaybackState.selectionList = serverShimen.getResponseInfo().getTextStartDateList();
         }

         if (serverShimen.getResponseInfo().getRegionalMenList() != null) {
            PlaybackState.pendingItems = serverShimen.getResponseInfo().getRegionalMenList();
         }

         // The next-page limit arrives as a string: "3" sets repeatMode to 3, any unparsable text
         // sets 1, and null leaves repeatMode unchanged.
         productCode = serverShimen.getResponseInfo().getHrNextPageMaxNumber();

         if (productCode != null) {
            try {
               j = Integer.parseInt(productCode);
            } catch (NumberFormatException e) {
               j = 1;
            }

            PlaybackState.repeatMode = j;
         }
         return true;
      }
   }

   /**
    * Persists the info first, then applies it to PlaybackState, so a later loadServerInfo rebuilds
    * the same state; a null argument changes nothing. apply() writes to storage asynchronously.
    */
   public static void saveServerInfo(ServerShimen serverShimen) {
      if (serverShimen == null) {
         return;
      }

      String json = new JsonSerializer().toJson(serverShimen);
      SharedPreferences prefs;
      if ((prefs = PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance)) != null) {
         prefs.edit().putString("INFO_XML", json).apply();
      }

      PlaybackState.pendingTitle = serverShimen.getResponseInfo().getEnableNewLayoutDate();
      ArrayList queueBody;
      if (PlaybackState.favoriteList.size() > 0) {
         PlaybackState.favoriteList.clear();
      }

      if (PlaybackState.recentList.size() > 0) {
         PlaybackState.recentList.clear();
      }

      if (PlaybackState.searchResults.size() > 0) {
         PlaybackState.searchResults.clear();
      }

      if (PlaybackState.historyList.size() > 0) {
         PlaybackState.historyList.clear();
      }

      // pendingItems is emptied here, so if the new info has no regional list, mapRegionalMen
      // falls back to "P7,JO" for every eight-digit date.
      if (PlaybackState.pendingItems.size() > 0) {
         PlaybackState.pendingItems.clear();
      }

      List detailLayout;
      if ((detailLayout = serverShimen.getResponseInfo().getGroupDetailLayoutList()) != null) {
         for(int i = 0; i < detailLayout.size(); ++i) {
            String productCode = ((ServerShimen.Body.Layout)detailLayout.get(i)).getType();
            if (productCode.equals("F3-1")) {
               for(int j = 0; j < ((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().size(); ++j) {
                  PlaybackState.favoriteList.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().get(j)).getCagtegoryId());
                  String pendingAll;
                  if ((pendingAll = ((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().get(j)).getForce()) != null && pendingAll.equals("1")) {
                     PlaybackState.searchResults.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().get(j)).getCagtegoryId());
                  }
               }
            }

            if (productCode.equals("F3-3")) {
               for(int j = 0; j < ((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().size(); ++j) {
                  PlaybackState.recentList.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().get(j)).getCagtegoryId());
                  String pendingAll;
                  if ((pendingAll = ((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().get(j)).getForce()) != null && pendingAll.equals("1")) {
                     PlaybackState.historyList.add(((ServerShimen.Body.CategoryId)((ServerShimen.Body.Layout)detailLayout.get(i)).getCategoryIdList().get(j)).getCagtegoryId());
                  }
               }
            }
         }
      }

      if ((queueBody = PlaybackState.downloadQueue).size() > 0) {
         queueBody.clear();
      }

      if (serverShimen.getResponseInfo().getExcludeParentCategoryIdList() != null) {
         queueBody.addAll(serverShimen.getResponseInfo().getExcludeParentCategoryIdList());
      }

      ArrayList pendingList;
      if ((pendingList = PlaybackState.pendingQueue).size() > 0) {
         pendingList.clear();
      }

      if (serverShimen.getResponseInfo().getExcludeSearchConditionsCategoryList() != null) {
         pendingList.addAll(serverShimen.getResponseInfo().getExcludeSearchConditionsCategoryList());
      }

      // Only saving rebuilds this list: each server entry becomes an AddContSimple carrying its
      // six id and name fields.
      PlaybackState.addContSimpleList.clear();
      if (serverShimen.getResponseInfo().getAddContList() != null) {
         Iterator iterator = serverShimen.getResponseInfo().getAddContList().iterator();

         while(iterator.hasNext()) {
            ServerShimen.Body.ResponseInfo.AddCont cont = (ServerShimen.Body.ResponseInfo.AddCont)iterator.next();
            AddContSimple acc = new AddContSimple();
            acc.setAddContId(cont.getAddContId());
            acc.setAddContName(cont.getAddContName());
            acc.setBaitaiId(cont.getBaitaiId());
            acc.setBaitaiName(cont.getBaitaiName());
            acc.setCategory1Id(cont.getCategory1Id());
            acc.setCategory2Id(cont.getCategory2Id());
            PlaybackState.addContSimpleList.add(acc);
         }
      }

      PlaybackState.pendingSubtitle = serverShimen.getResponseInfo().getHdEnableDate();
      if (serverShimen.getResponseInfo().getTextStartDateList() != null) {
         PlaybackState.selectionList = serverShimen.getResponseInfo().getTextStartDateList();
      }

      if (serverShimen.getResponseInfo().getRegionalMenList() != null) {
         PlaybackState.pendingItems = serverShimen.getResponseInfo().getRegionalMenList();
      }

      // Same parse rule as loadServerInfo: an unparsable value sets 1, and null keeps the previous
      // repeatMode.
      String productCode = serverShimen.getResponseInfo().getHrNextPageMaxNumber();

      if (productCode != null) {
         try {
            int val = Integer.parseInt(productCode);
            PlaybackState.repeatMode = val;
         } catch (NumberFormatException e) {
            PlaybackState.repeatMode = 1;
         }
      }

   }
}
