/*
 * Shrinks the on-disk cache under the "dxviewer" folder by repeatedly deleting the child directory
 * with the oldest modification time, skipping the selected course's directory. The loop ends when
 * the folder's size is at or below maxCacheMb or nothing is left to delete. For each deleted
 * directory it looks up the matching download history entry and, if one exists, drops its revision
 * preference keys, its history entry and its loader history item.
 */
package app.download;

import java.io.File;
import java.util.LinkedList;

import app.config.ContentManager;
import app.config.ScreenConfig;
import app.ui.CallbackDispatcher;
import app.ui.ContentLoader;
import app.ui.DownloadEntry;
import app.ui.DownloadHistory;
import app.ui.FileUtil;
import prefs.PrefsStore;
import app.auth.ViewUtil;

/** Deletes the least recently modified cache directories until the cache is below maxCacheMb. */
public final class CacheTrimmer extends CallbackDispatcher {
    /**
     * Limit in megabytes; the loop runs only while the measured size is strictly greater, so a
     * cache of exactly 1024 MB is kept.
     */
    public static float maxCacheMb = 1024;

    @Override
    public void run() {
        String key = null;
        String pathLru = null;
        // Bytes are converted to MB by dividing by 1048576, e.g. 1610612736 bytes gives 1536 MB,
        // which exceeds the default 1024 and starts the loop.
        float actSizeMb = (float) FileUtil.getFolderSize("dxviewer") / (float) (1024 * 1024);

        // Loop until the cache size drops below the limit.
        while (actSizeMb > maxCacheMb) {
            // Directory of the current edition, which is never deleted
            key = PrefsStore.keyToPath(ScreenConfig.instance.selectedCourseId);

            // Oldest other directory (oldest file modification)
            pathLru = getLeastRecentlyUsedChildDirectory("dxviewer", key);

            // Delete the oldest item
            if (pathLru != null) {
                FileUtil.deleteDirectory(pathLru);

                // Find the download entry stored in the deleted directory; the last match wins.
                String entryUrl = null;
                String entryKey = null;
                // Each entry key is converted with keyToPath so it can be compared with the
                // relative path returned for the deleted directory.
                for (int i = 0; i < DownloadHistory.load().entries
                    .size(); i++) {
                    String keyFind = PrefsStore
                        .keyToPath(((DownloadEntry) DownloadHistory.load().entries.get(i)).key);
                    if (keyFind.equals(pathLru)) {
                        entryUrl = ((DownloadEntry) DownloadHistory.load().entries.get(i)).url;
                        entryKey = ((DownloadEntry) DownloadHistory.load().entries.get(i)).key;
                    }
                }

                // If any are found
                if (entryUrl != null) {
                    // revisionLastModified<revision>
                    PrefsStore.removeKey(
                    "revision_last_modified".concat(entryUrl));
                    // revision<revision>
                    PrefsStore.removeKey(
                    "revision".concat(entryUrl));
                    // rootLastModified<revision>
                    PrefsStore.removeKey(
                    "root_last_modified".concat(entryUrl));

                    DownloadHistory downloadHistory = DownloadHistory.load();
                    // Locking the loaded history object serialises this removal and save with
                    // other code that synchronizes on the same object.
                    synchronized (downloadHistory) {
                        downloadHistory.entries.remove(downloadHistory.findEntry(entryKey));
                        downloadHistory.save();
                    }

                    ContentLoader loader = ContentLoader.loadHistory();
                    int indexToRemove = loader
                        .indexOfHistory(entryUrl);
                    if (indexToRemove != -1) {
                        ((LinkedList) loader.service)
                            .remove(indexToRemove);
                    }
                    loader.saveHistory();
                }

                // The size is measured again after each deletion, so the loop stops as soon as one
                // removal brings the cache under the limit.
                actSizeMb = (float) FileUtil.getFolderSize("dxviewer")
                    / (float) (1024 * 1024);
                ContentManager
                    .getInstance().removeFromDownloadList(entryUrl);
            } else {
                // Nothing is selected to be deleted -> exit the loop
                break;
            }

        }
    }

    /** Find the least recently modified child directory, skipping the current one. */
    private String getLeastRecentlyUsedChildDirectory(
        String parentDirectory, String currentCourseId) {

        File oldestSubDir = null;
        String parentDirectoryToReturn = null;

        if (FileUtil
            .isExistingPath(parentDirectory)) {
            File folder = new File(FileUtil.getFullPath(parentDirectory));

            // Find least recently used (LRU)
            File oldestSubDir2;
            oldestSubDir2 = null;
            // Only direct children are scanned; plain files are ignored, and among directories the
            // smallest lastModified wins, with the first one seen kept on a tie.
            for (File subDir : folder.listFiles()) {
                if (subDir.isDirectory()) {
                    if (subDir.getAbsolutePath().equals(FileUtil.getFullPath(currentCourseId)) == false) {
                        if (oldestSubDir2 == null || oldestSubDir2.lastModified() > subDir.lastModified()) {
                            oldestSubDir2 = subDir;
                        }
                    }
                }
            }
            oldestSubDir = oldestSubDir2;
            if (oldestSubDir != null) {
                // Stripping the root prefix turns the absolute path into the relative form that is
                // passed to deleteDirectory and compared with history keys.
                parentDirectoryToReturn = oldestSubDir
                    .getAbsolutePath().replace(ViewUtil.defaultText + "/", "");
            }
        }

        // Returns null when the parent folder is missing or holds no directory other than the
        // current course's, which ends the trimming loop.
        return parentDirectoryToReturn;
    }
}
