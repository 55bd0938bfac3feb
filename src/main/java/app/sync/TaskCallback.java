/*
 * Routes download results and errors to behaviour chosen by an int mode given at construction,
 * with the target object cast to a different type per mode. Mode 0 treats the target as a
 * DownloadWorker: it fetches info.xml from the server, finds the regional men ids whose period
 * covers the worker's edition date, and deletes the cached edition XML and article files of
 * matching pages. Mode 1 records download progress, mode 2 hands parsed data to its target and
 * posts a UI step, modes 3 and 4 clear download history and close a settings screen, and mode 5
 * and the default report to a settings screen on the UI thread. Callers must pair each mode with
 * the matching target type, or the casts fail.
 */
package app.sync;

import java.text.ParseException;
import android.text.TextUtils;

import androidx.appcompat.widget.P0_2;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.ServerShimen;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.PrefUtil;

import content.EditionStore;

import app.db.CompatUtil;

import events.EventBus;

import file.cache.HttpStatusException;

import app.download.XmlSyncTask;

import runner.DataRunnable;

import prefs.PrefsStore;

import app.task.ProgressRunnable;

import app.ui.DownloadEntry;
import app.ui.DownloadHistory;
import app.ui.DownloadListener;
import app.ui.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.belralin.dxviewer.views.IndexActivity;
import jp.belralin.dxviewer.views.SettingActionRunnable;
import jp.belralin.dxviewer.views.SettingActivity;
import jp.belralin.dxviewer.views.SettingClickListener;

import app.model.ArticleListResult;
import app.model.DialogUtil;
import app.model.PageSize;

public final class TaskCallback implements DownloadListener {

	/**
	 * Its type depends on mode: DownloadWorker (0), XmlSyncTask (1), P0_2 (2),
	 * SettingActionRunnable (3, 4), SettingClickListener (5 and others).
	 */
	public final Object			target;
	public final int			mode;

	public TaskCallback(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onException(Exception e) {

		// Modes 0, 1 and any mode from 5 up ignore errors.
		switch (this.mode) {
		case 0:
		case 1:
			break;
		case 2:
			IndexActivity activity = (IndexActivity) ((P0_2) this.target).a;
			// Uses the same ProgressRunnable step as the success path of mode 2, so that step runs
			// whether loading succeeded or failed.
			activity.runOnUiThread(new ProgressRunnable((P0_2) this.target, 23));
			break;
		case 3:
		case 4:
			((SettingActionRunnable) this.target).activity.finish();
		}

	}

	@Override
	public void onHavingData(final Object data) throws IOException, HttpStatusException {
		switch (this.mode) {
		case 0:
			ArticleListResult result = (ArticleListResult) data;
			DownloadWorker worker = (DownloadWorker) this.target;

			String[] mIds = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				// The request uses 5000 ms connect and read timeouts; any failure is caught below
				// and leaves mIds null, so no files are removed.
				URL url = new URL("https://" + AppConfig.shimenAppPath + "/info.xml");
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				// only a stored session cookie is sent
				String cookieString = PrefUtil.getString(AppConfig.host, null);
				if (TextUtils.isEmpty(cookieString) || cookieString.indexOf("SO_H_SES") == -1) {
					cookieString = null;
				}
				if (!TextUtils.isEmpty(cookieString))
					conn.setRequestProperty("Cookie", cookieString);

				conn.connect();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					// A non-OK response, a null parse result or a status other than "OK" also
					// leaves mIds null.
					CompatUtil dxutil = new CompatUtil(1);
					ServerShimen region = (ServerShimen) dxutil.readXml(
							ServerShimen.class, is);
					if (region != null) {
						if (region.getHead().getStatus().equals("OK") &&
								region.getResponseInfo().getRegionalMenList() != null) {
							for (ServerShimen.Body.RegionalMen data2 : region.getResponseInfo().getRegionalMenList()) {
								Date date = new Date();

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMdd", Locale.JAPANESE);
								SimpleDateFormat sdf2 = new SimpleDateFormat(
										"yyyy-MM-dd", Locale.JAPANESE);
								// The window runs from the day before the start date to the day
								// after the end date, both exclusive, so an edition dated exactly
								// on the start or end day still matches.
								Date date2 = new Date();
								Date date3 = new Date();
								try {
									date2 = sdf2.parse(data2.getStartDate());
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(date2);
									calendar.add(Calendar.DATE, -1);
									date2 = calendar.getTime();

									date3 = sdf2.parse(data2.getEndDate());
									calendar = Calendar.getInstance();
									calendar.setTime(date3);
									calendar.add(Calendar.DATE, 1);
									date3 = calendar.getTime();

									// compactDate is parsed as yyyyMMdd; an unparsable start, end
									// or edition date skips only that region entry.
									date = sdf.parse(worker.compactDate);

									// the edition date lies within the region's period
									if (date.after(date2) && date.before(date3)) {
										// The first matching region wins; its men ids are a
										// comma-separated list.
										mIds = data2.getMenId().split(",");
										break;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			if (mIds != null) {
				for (String mId : mIds) {
					// Men ids are compared case-sensitively, and only the first page with a given
					// id is processed.
					for (PageSize key : result.pages) {
						if (key.menId.equals(mId)) {
							// remove the edition XML
							String sno = worker.compactDate;
							// The XML path is the edition directory for "S01" and the edition date
							// followed by the date and ".xml".
							String id = EditionStore.getInstance().getEditionDir("S01", sno) +
									sno + ".xml";

							EditionStore.getInstance().remove(sno, id,
									new CompatUtil(id, 17));
							// remove the article files of this page
							ArrayList<String> mList = EditionStore.getInstance().getArticleIds("S01", sno, key, false);
							for (String a_id : mList) {
								EditionStore.getInstance();
								String path = PrefsStore.resolvePath(sno, a_id);
								if (FileUtil.existsPath(path)) {
									FileUtil.deleteFile(path);
								}

							}
							break;
						}
					}
				}
			}
			break;

		case 1:
			if (data != null) {
				ArticleListResult dates = (ArticleListResult) data;
				DownloadHistory download = DownloadHistory.load();
				String key = ((XmlSyncTask) this.target).name;
				// Progress is the page count times 18, so 4 pages give 72; it is written and saved
				// under the entry's lock so concurrent writers do not interleave.
				int progress = dates.pages.size() * 18;
				DownloadEntry entry = download.getCurrentEntry();
				if (entry != null) {
					synchronized (entry) {
						entry.progress = progress;
						entry.history.save();
					}
				}
			}
			break;
		case 2:
			((P0_2) this.target).d = new ArticleListResult();
			((P0_2) this.target).d = (ArticleListResult) data;

			IndexActivity activity = (IndexActivity) ((P0_2) this.target).a;
			activity.runOnUiThread(new ProgressRunnable((P0_2) this.target, 23));
			break;
		case 3:
			// Modes 3 and 4 do the same thing: wipe the stored history, clear the event bus and
			// finish the activity.
			DownloadHistory download = DownloadHistory.load();
			download.clear();
			EventBus.getInstance().clear();
			((SettingActionRunnable) this.target).activity.finish();
			break;
		case 4:
			DownloadHistory download2 = DownloadHistory.load();
			download2.clear();
			EventBus.getInstance().clear();
			((SettingActionRunnable) this.target).activity.finish();
			break;
		case 5:
			((SettingClickListener) this.target).activity.runOnUiThread(new ProgressRunnable(this, 25));

			SettingActivity activity2 = ((SettingClickListener) this.target).activity;
			DialogUtil.showAlert(activity2, activity2.getString(R.string.dialog_title_error),
					String.format(activity2.getText(R.string.dialog_backup_fail).toString(), data),
					((SettingClickListener) this.target).activity.secondClickListener
					);
			break;

		default:

			((SettingClickListener) this.target).activity.runOnUiThread(new DataRunnable(this, data, 9, false));
		}
	}

	private final void skipError(final Exception e) {
	}

	private final void reportError(final Exception e) {
	}

	private final void logError(final Exception e) {

	}

	private final void ignoreError(final Exception e) {

	}
}
