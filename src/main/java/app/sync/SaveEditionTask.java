/*
 * Writes the articles of a downloaded news response into the content provider at AppConfig.uri,
 * one row per article keyed by group_id. Each non-null article is mapped to ContentValues, given a
 * page number from its position in the worker's pending page list, and then either updated or
 * inserted after a query for an existing row. The worker is shared state: its pendingItems are
 * read and its mediaId field is overwritten as a scratch value for every article.
 */
package app.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.service.DownloadWorker;

import date.DateUtil;

import android.text.TextUtils;

import java.util.ArrayList;

import app.model.NewsApiResponse;
import app.model.NewsArticle;
import app.model.BodyTextItem;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.PageSize;

/**
 * Runs off the UI thread via AsyncTask; nothing is posted back when it finishes.
 */
public final class SaveEditionTask extends AsyncTask<Void, Void, Void> {
	public final NewsApiResponse		  result;
	public final DownloadWorker    worker;

	public SaveEditionTask(DownloadWorker worker, NewsApiResponse result) {
		this.worker = worker;
		this.result = result;
	}

	@Override
	public final Void doInBackground(Void... params) {
		// Reset per article so a row never inherits the previous article's text.
		String description = "";
		if (result != null && result.end != null) {
			ArrayList<NewsArticle> articleItems = (ArrayList<NewsArticle>) result.end.third;
			if (articleItems != null && articleItems.size() > 0) {
				for (NewsArticle article : articleItems) {
					if (article != null) {
						description = "";
						ContentValues values = new ContentValues();
						values.put("group_id", article.groupId);
						values.put("publish_date", article.publishDate);
						// Rows store the media id "SDG" as "S01"; every other id is stored as it
						// arrives.
						if (article.mediaId.equals("SDG")) {
							values.put("media_id", "S01");
						} else {
							values.put("media_id", article.mediaId);
						}
						values.put("media_name", article.mediaName);

						values.put("men_id", article.menId);
						values.put("men_name", article.menName);
						values.put("title_headline", article.titleHeadline);

						// The key is derived by passing publishDate to DateUtil.convertFormat with
						// the input pattern "yyyy-MM-dd+hh:mm" and the output pattern "yyyyMMdd".
						values.put("magazine_id", DateUtil.convertFormat(article.publishDate, "yyyy-MM-dd+hh:mm", "yyyyMMdd"));

						values.put("page_id", (String) null);

						values.put("other_headline_data", article.otherHeadlineData);

						values.put("news_category_name_lv1", article.newsCategoryNameLv1);
						values.put("news_category_name_lv2", article.newsCategoryNameLv2);

						values.put("digital_original_flag", article.digitalOriginalFlag);
						values.put("past_data_flag", article.pastDataFlag);
						values.put("paper_publish_expired_flag", article.paperPublishExpiredFlag);

						// page number is the 1-based position of the article's men id
						worker.mediaId = "1";
						// Matching ignores case and the first hit wins: with pending men ids A, B,
						// C and an article men id "b", the page number is "2"; no match leaves
						// "1".
						if (worker.pendingItems != null && worker.pendingItems.size() > 0) {
							for (int i = 0; i < worker.pendingItems.size(); i++) {
								if (article.menId.equalsIgnoreCase(((PageSize) worker.pendingItems.get(i)).menId)) {
									worker.mediaId = String.valueOf(i + 1);
									break;
								}
							}
						}
						values.put("page_number", worker.mediaId);

						// With no image groups the column is not put at all, so an update leaves
						// any stored api_image_url unchanged.
						if (article.imageGroups != null && article.imageGroups.size() > 0) {
                    /* Only the first image of the first image group is used. */
							ImageGroup imageGroup = article.imageGroups.get(0);
							if (imageGroup != null && imageGroup.images.size() > 0) {
								ImageItem imageItem = imageGroup.images.get(0);
								if (imageItem != null) {
									// A size type counts as large if it contains "l" in any case;
									// every other path stores an empty string.
									if (imageItem.sizeType != null &&
											imageItem.sizeType.toLowerCase().contains("l")) {
										if (imageItem.url != null && !imageItem.url.isEmpty()) {
											values.put("api_image_url", imageItem.url);
										} else {
                                    /* no image url, so set to empty */
											values.put("api_image_url", "");
										}
									} else {
                                /* no matching image type, so set to empty */
										values.put("api_image_url", "");
									}
								} else {
                            /* imageItem is null so set to empty*/
									values.put("api_image_url", "");
								}
							} else {
                        /* imageGroup is empty, so set to empty */
								values.put("api_image_url", "");
							}
						}

						// Text parts are joined with newlines and null parts are skipped; if every
						// part is null an empty string is stored, while a null or empty body list
						// leaves text_data out of the values.
						if (article.bodyTexts != null && article.bodyTexts.size() > 0) {
							ArrayList<String> textList = new ArrayList<>();
							for (BodyTextItem textItem : article.bodyTexts) {
								if (textItem.textData != null) {
									textList.add(textItem.textData);
								}
							}

							if (textList.size() > 0) {
								description = TextUtils.join("\n", textList);
								values.put("text_data", description);
							} else {
                                values.put("text_data", description);
                            }
						}

						// If the context or resolver is missing, or the query returns no cursor,
						// the article is silently not written.
						if (DownloadWorker.appContext != null &&
								DownloadWorker.appContext.getContentResolver() != null) {
							// The cursor is only used to test whether a row with this group_id
							// exists, which decides update versus insert.
							final Cursor cursor = DownloadWorker.appContext.getContentResolver()
									.query(AppConfig.uri, null, "group_id = ?", new String[]{article.groupId}, null);
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									DownloadWorker.appContext.getContentResolver()
											.update(AppConfig.uri, values, "group_id= ?", new String[]{article.groupId});
								} else {
									DownloadWorker.appContext.getContentResolver().insert(AppConfig.uri, values);
								}
								cursor.close();
							}
						}
					}
				}
			}
		}
        return null;
	}

    /**
     * Cancellation and completion add nothing beyond the AsyncTask defaults.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
