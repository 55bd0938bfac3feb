/*
 * Runs the background download of a media issue and its group data on a looper thread, switching
 * on message codes 1 to 6. Codes 1 and 2 check whether work may go on, then queue the issue zip
 * for the head of DownloadWorker.downloadQueue with the system DownloadManager. Code 3 unzips a
 * finished issue, code 4 queues the group zip and code 5 unzips it. The "BACKGROUND_DOWNLOAD"
 * preferences hold the in-flight ids and URLs between messages, because a later message may run
 * long after the enqueue. The public fields are scratch state that each case overwrites, and code
 * 5 reads the group id back from the preferences committed in code 4.
 */
package app.sync;

import app.download.NoDataCheckCallback;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.PrefUtil;

import java.io.File;

import app.callback.GroupUnzipListener;
import app.config.ContentManager;
import app.config.ContentUnzipTask;
import app.config.GroupUnzipTask;
import app.lifecycle.ActivityLifecycleTracker;
import app.settings.NotificationSettings;
import prefs.PrefsStore;
import app.login.SilentLoginTask;
import app.util.PathBuilder;
import app.ui.TaskQueue;

/**
 * Messages are handled one at a time on the looper given to the constructor, so the cases never
 * run at the same time on this instance.
 */
public final class DownloadHandler extends Handler {
    public Uri downloadUri;
    public File downloadDir;
    public String contentId;
    /**
     * Id read back from preferences to tell whether the same item is already in flight.
     */
    public String pendingId;
    /**
     * Server root taken from the issue URL in code 2, or the shimen app base URL in code 3.
     */
    public String shimenDirUrl;
    public String cacheRoot;
    public String folderName;
    public DownloadManager downloadManager;
    public DownloadManager.Request downloadRequest;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Passed to SilentLoginTask and to DownloadWorker.isDownloadBlocked; its publishDate and
     * storageContext feed the URL and the local lookup.
     */
    public final DownloadWorker worker;

    public DownloadHandler(DownloadWorker downloadWorker, Looper looper) {
        super(looper);
        this.worker = downloadWorker;
    }

    /**
     * Codes outside 1 to 6, including the 21 and 23 given to the unzip listeners, reach the
     * default branch and do nothing.
     */
    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Keyguard check: when the screen is not locked and ActivityLifecycleTracker has
            // counted more starts than stops, background work is stopped. When the device is
            // locked the foreground check is skipped.
            case 1:
                if (!((KeyguardManager) DownloadWorker.appContext.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                    String dataDir = AppConfig.dataDir;
                    if (ActivityLifecycleTracker.startedCount > ActivityLifecycleTracker.stoppedCount) {
                        DownloadWorker.stopBackgroundWork();
                        return;
                    }
                }
                // A blocked download shows the media-selection error only if notifications are
                // enabled, but it always stops the background work.
                if (DownloadWorker.isDownloadBlocked(worker)) {
                    if (NotificationSettings.isEnabled()) {
                        DownloadWorker.showNotification(DownloadWorker.appContext.getString(R.string.conf_data_select_media_error));
                    }
                    DownloadWorker.stopBackgroundWork();
                    return;
                }
                // The login task gets the worker, the MEDIA API URL and the value 2.
                new SilentLoginTask(worker, 2).execute(new String[]{ApiInfo.MEDIA.getUrl()});
                return;
            case 2:
                // Repeats the block check of code 1, because code 2 may also be sent on its own.
                if (DownloadWorker.isDownloadBlocked(worker)) {
                    if (NotificationSettings.isEnabled()) {
                        DownloadWorker.showNotification(DownloadWorker.appContext.getString(R.string.conf_data_select_media_error));
                    }
                    DownloadWorker.stopBackgroundWork();
                    return;
                }
                // Zip name is the publish date with its dashes removed, for example "1111-22-33"
                // gives "11112233.zip".
                String zipName = worker.publishDate.replace("-", "").concat(".zip");
                String dataDir = AppConfig.dataDir;
                String issueUrl = "";
                // Needs at least one queued entry; type 1 uses AppConfig.downloadUrl as host and
                // any other type uses AppConfig.hdDownloadUrl.
                if (((MediaRef) DownloadWorker.downloadQueue.get(0)).type == 1) {
                    issueUrl = PathBuilder.appendThree(new StringBuilder("https://").append(AppConfig.downloadUrl).append("/"), ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId, "/", zipName);
                } else {
                    issueUrl = PathBuilder.appendThree(new StringBuilder("https://").append(AppConfig.hdDownloadUrl).append("/"), ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId, "/", zipName);
                }
                this.shimenDirUrl = issueUrl.substring(0, issueUrl.lastIndexOf("/"));
                this.shimenDirUrl = this.shimenDirUrl.substring(0, this.shimenDirUrl.lastIndexOf("/"));
                // Media id plus the undashed date, for example "abc" and "1111-22-33" give
                // "abc11112233"; the same string is stored as CONTENT_ID.
                this.contentId = ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId + worker.publishDate.replace("-", "");
                this.prefs = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", 0);
                this.prefsEditor = this.prefs.edit();
                this.pendingId = this.prefs.getString("CONTENT_ID", "");
                if (this.pendingId.trim().equals("")) {
                }
                // The same issue is already being downloaded
                if (this.contentId.equals(this.pendingId)) {
                    return;
                }
                // Folder name expected on disk, built from the entry's value rather than
                // publishDate.
                String issueFolderName = ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId + ((MediaRef) DownloadWorker.downloadQueue.get(0)).value.replace("-", "");
                File file = new File(worker.getApplicationContext().getExternalFilesDir(null), "/data/com.ralrorel.app/dxviewer");
                boolean storedLocally = false;
                if (file.exists()) {
                    File[] listFiles = file.listFiles();
                    int length = listFiles.length;
                    boolean found = false;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        String name = listFiles[i].getName();
                        // Only names exactly 11 characters long can match, which is a
                        // three-character media id plus an eight-digit date.
                        if (name.length() != 11 || !name.equals(issueFolderName)) {
                            i++;
                        } else {
                            found = true;
                            break;
                        }
                    }
                    storedLocally = found;
                }
                // The issue is already stored locally
                if (storedLocally) {
                    // Found locally, so the queue entry is finished without a network request.
                    DownloadWorker.finishCurrentDownload();
                    return;
                }
                // CONTENT_ID is written with commit, which writes synchronously, before the
                // enqueue, so a later code 2 for the same issue returns early and code 3 can read
                // the id back.
                this.prefsEditor.putString("CONTENT_ID", ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId + worker.publishDate.replace("-", ""));
                this.prefsEditor.commit();
                this.downloadUri = Uri.parse(issueUrl);
                this.cacheRoot = DownloadWorker.appContext.getCacheDir() + "/";
                this.folderName = "BackgroundDownload";
                // The download lands in a "BackgroundDownload" folder under the cache directory,
                // created when missing.
                this.downloadDir = new File(this.cacheRoot, this.folderName);
                if (!this.downloadDir.exists()) {
                    this.downloadDir.mkdirs();
                }
                this.downloadRequest = new DownloadManager.Request(this.downloadUri);
                if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_WIFI")) {
                    this.downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                } else {
                    this.downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("ralrorel_");
                sb.append(String.valueOf(System.currentTimeMillis()));
                // A millisecond timestamp in the file name keeps each download's file name
                // distinct.
                this.downloadRequest.setDestinationInExternalFilesDir(DownloadWorker.appContext.getApplicationContext(), this.cacheRoot + this.folderName, sb.toString());
                this.downloadRequest.setTitle(DownloadWorker.appContext.getString(R.string.conf_data_title));
                this.downloadManager = (DownloadManager) DownloadWorker.appContext.getSystemService("download");
                // A stored DOWNLOAD_ID greater than zero is a previous request, which is removed
                // so that only one issue download is tracked at a time.
                long previousDownloadId = this.prefs.getLong("DOWNLOAD_ID", 0);
                if (previousDownloadId > 0) {
                    this.downloadManager.remove(previousDownloadId);
                }
                // The new id and the server root are saved so the next code 3 can reach them after
                // a process restart.
                long downloadId = this.downloadManager.enqueue(this.downloadRequest);
                this.prefsEditor.putLong("DOWNLOAD_ID", downloadId);
                this.prefsEditor.putString("SHIMEN_DIR_URL", this.shimenDirUrl);
                this.prefsEditor.commit();
                return;
            // The bundle's "uri" must hold the local path of the finished zip; that path becomes
            // the unzip source.
            case 3:
                this.downloadUri = Uri.parse(message.getData().getString("uri"));
                this.downloadDir = new File(this.downloadUri.getPath());
                this.prefs = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", 0);
                this.prefsEditor = this.prefs.edit();
                // Reads the id committed in code 2, and CONTENT_URL is derived from it.
                this.contentId = this.prefs.getString("CONTENT_ID", "");
                this.shimenDirUrl = AppConfig.shimenAppBaseUrl;
                String serverRoot = this.shimenDirUrl.replace("/dl", "");
                this.prefsEditor.putString("CONTENT_URL", PathBuilder.newBuilderWith(serverRoot, "/").append(this.contentId.substring(0, 3)).append("/").append(this.contentId.substring(3)).append("/").append(this.contentId.substring(3)).append(".xml").toString());
                this.prefsEditor.commit();
                // ContentManager is initialised with the application context before the task is
                // attached to the singleton.
                ContentManager.getInstance().init(DownloadWorker.appContext.getApplicationContext());
                ContentManager contentManager = ContentManager.getInstance();
                String absolutePath = this.downloadDir.getAbsolutePath();
                String unzipContentId = this.contentId;
                GroupUnzipListener unzipListener = new GroupUnzipListener(this, 21);
                // The "Unzip" flag is set before scheduling, and the listener gets this handler
                // with code 21 for the result.
                PrefsStore.putBoolean("Unzip", true);
                ContentUnzipTask contentUnzipTask = new ContentUnzipTask(contentManager, absolutePath, serverRoot, unzipContentId);
                contentManager.contentUnzipTask = contentUnzipTask;
                NoDataCheckCallback noDataCheckCallback = new NoDataCheckCallback(2);
                contentUnzipTask.listener = unzipListener;
                contentUnzipTask.setNoDataCallback(noDataCheckCallback);
                // Runs through TaskQueue with the value 100 rather than directly on this thread.
                TaskQueue.instance.add(contentManager.contentUnzipTask, 100);
                return;
            case 4:
                this.prefs = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", 0);
                this.prefsEditor = this.prefs.edit();
                // Same block check as codes 1 and 2, done after the preferences are loaded.
                if (DownloadWorker.isDownloadBlocked(worker)) {
                    if (NotificationSettings.isEnabled()) {
                        DownloadWorker.showNotification(DownloadWorker.appContext.getString(R.string.conf_data_select_media_error));
                    }
                    DownloadWorker.stopBackgroundWork();
                    return;
                }
                String groupZipName = ((MediaRef) DownloadWorker.downloadQueue.get(0)).value.replace("-", "").concat(".zip");
                String groupDataDir = AppConfig.dataDir;
                String groupZipUrl = PathBuilder.appendThree(new StringBuilder("https://").append(AppConfig.downloadUrl).append("/"), ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId, "/groups/", groupZipName);
                this.contentId = ((MediaRef) DownloadWorker.downloadQueue.get(0)).mediaId + ((MediaRef) DownloadWorker.downloadQueue.get(0)).value.replace("-", "");
                // The group download has its own in-flight keys, so it does not clash with the
                // issue's CONTENT_ID and DOWNLOAD_ID.
                this.pendingId = this.prefs.getString("PREF_GROUP_DATE_DOWNLOADING", "");
                if (this.pendingId.trim().equals("")) {
                }
                if (this.contentId.equals(this.pendingId)) {
                    return;
                }
                this.downloadUri = Uri.parse(groupZipUrl);
                this.cacheRoot = DownloadWorker.appContext.getCacheDir() + "/";
                this.folderName = "BackgroundDownload";
                this.downloadDir = new File(this.cacheRoot, this.folderName);
                if (!this.downloadDir.exists()) {
                    this.downloadDir.mkdirs();
                }
                this.downloadRequest = new DownloadManager.Request(this.downloadUri);
                if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_WIFI")) {
                    this.downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                } else {
                    this.downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append("ralrorel_group_");
                sb2.append(String.valueOf(System.currentTimeMillis()));
                this.downloadRequest.setDestinationInExternalFilesDir(DownloadWorker.appContext.getApplicationContext(), this.cacheRoot + this.folderName, sb2.toString());
                this.downloadRequest.setTitle(DownloadWorker.appContext.getString(R.string.conf_data_group_title));
                this.downloadManager = (DownloadManager) DownloadWorker.appContext.getSystemService("download");
                // A previous group request is removed, and its stored group data is dropped
                // through PrefsStore, keyed by the three-character media id and the
                // eight-character date taken from the old id.
                long previousGroupDownloadId = this.prefs.getLong("PREF_GROUP_ID_DOWNLOADING", 0);
                if (previousGroupDownloadId > 0) {
                    this.downloadManager.remove(previousGroupDownloadId);
                    PrefsStore.removeGroup(this.pendingId.substring(0, 3), this.pendingId.substring(3, 11));
                }
                long groupDownloadId = this.downloadManager.enqueue(this.downloadRequest);
                // Query for the group list, for example "abc11112233" gives
                // "?date=11112233&mediaid=abc&count=0&mode=m".
                String groupsDirUrl = AppConfig.groupsUrl + "?date=" + this.contentId.substring(3) + "&mediaid=" + this.contentId.substring(0, 3) + "&count=0&mode=m";
                String groupDirUrl = PathBuilder.appendTwo(new StringBuilder(), AppConfig.groupUrl, "?groupid=");
                // Id, request id and both URLs are committed together so code 5 can build its
                // unzip task from them.
                this.prefsEditor.putString("PREF_GROUP_DATE_DOWNLOADING", this.contentId);
                this.prefsEditor.putLong("PREF_GROUP_ID_DOWNLOADING", groupDownloadId);
                this.prefsEditor.putString("GROUPS_DIR_URL", groupsDirUrl);
                this.prefsEditor.putString("GROUP_DIR_URL", groupDirUrl);
                this.prefsEditor.commit();
                // A second preferences file maps "GROUP" plus the DownloadManager id to the
                // content id, so a completed download id can be traced back to its issue.
                SharedPreferences.Editor groupPrefsEditor = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD_GROUP", 0).edit();
                groupPrefsEditor.putString("GROUP" + groupDownloadId, this.contentId);
                groupPrefsEditor.commit();
                return;
            case 5:
                this.prefs = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", 0);
                this.prefsEditor = this.prefs.edit();
                // The bundle's "uri" must hold the finished group zip's local path.
                this.downloadUri = Uri.parse(message.getData().getString("uri"));
                this.downloadDir = new File(this.downloadUri.getPath());
                // Both URLs come from the values committed in code 4 and default to "" when none
                // is stored.
                String groupsUrl = this.prefs.getString("GROUPS_DIR_URL", "");
                String groupUrl = this.prefs.getString("GROUP_DIR_URL", "");
                ContentManager.getInstance().init(DownloadWorker.appContext.getApplicationContext());
                ContentManager groupContentManager = ContentManager.getInstance();
                String groupZipPath = this.downloadDir.getAbsolutePath();
                // Reads the group id committed in code 4 back from preferences.
                this.contentId = this.prefs.getString("PREF_GROUP_DATE_DOWNLOADING", "");
                String groupContentId = this.contentId;
                // The listener gets this handler with code 23; like code 3, the task is registered
                // on ContentManager before it is scheduled.
                GroupUnzipListener groupUnzipListener = new GroupUnzipListener(this, 23);
                PrefsStore.putBoolean("Unzip", true);
                GroupUnzipTask groupUnzipTask = new GroupUnzipTask(groupContentManager, groupZipPath, groupsUrl, groupUrl, groupContentId);
                groupContentManager.groupUnzipTask = groupUnzipTask;
                NoDataCheckCallback groupNoDataCallback = new NoDataCheckCallback(1);
                groupUnzipTask.listener = groupUnzipListener;
                groupUnzipTask.setNoDataCallback(groupNoDataCallback);
                TaskQueue.instance.add(groupContentManager.groupUnzipTask, 100);
                return;
            case 6:
                // Ends the background work without touching the stored download state.
                DownloadWorker.stopBackgroundWork();
                return;
            default:
                return;
        }
    }
}
