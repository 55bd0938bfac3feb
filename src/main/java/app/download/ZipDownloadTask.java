/*
 * Runs one of two jobs, chosen by which constructor was used. Built with a name and URL, it
 * fetches a zip through CacheStore, writes each file entry into the cache under that name, and
 * reports success in result. Built without arguments, it deletes the cached directory named by
 * baseName. It then either wipes all non-setting preferences and the download lists, or removes
 * only the keys, history entries and download-list item tied to revision.
 */
package app.download;

import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.config.ContentManager;
import app.ui.CallbackDispatcher;
import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.FileUtil;
import app.ui.ViewerSettings;
import file.cache.CacheStore;
import prefs.PrefsStore;
import app.auth.ViewUtil;
import com.ralrorel.app.AppConfig;

/** Downloads a zip and extracts it into the cache, or clears cached content. */
public final class ZipDownloadTask extends CallbackDispatcher {
    // 0 clears cached content, 1 downloads and extracts a zip
    public final int mode;
    public boolean clearAll;
    public String baseName;
    public String revision;

    /**
     * The URL is stored in revision, which run passes to CacheStore as the download address;
     * clearAll true becomes the last argument to openWithFallback.
     */
    public ZipDownloadTask(String baseName, String url) {
        this.mode = 1;
        this.baseName = baseName;
        this.revision = url;
        this.clearAll = true;
    }

    /**
     * baseName starts null here, so run does nothing until a caller assigns it; clearAll then
     * chooses a full wipe over the per-revision cleanup.
     */
    public ZipDownloadTask() {
        this.mode = 0;
        this.clearAll = false;
    }

    public void extractZip(InputStream stream) {
        String pathfile = baseName;
        ZipInputStream zis = new ZipInputStream(
            new BufferedInputStream(stream));
        try {
            ZipEntry entry;
            byte[] data;
            while ((entry = zis.getNextEntry()) != null) {
                // Cancellation is checked only between entries; files already written stay on disk
                // and result is false.
                if (cancelled.get()) {
                    result = false;
                    return;
                } else {
                    if (!entry.isDirectory()) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        data = new byte[1024];
                        int count;
                        String child = entry.getName(); 
                        // Only the part after the last slash is used, so folders inside the zip
                        // are flattened: a/x.png and b/x.png resolve to the same file, and the
                        // later entry overwrites the earlier one.
                        String k =  PrefsStore.resolvePath(pathfile, child.substring(child.lastIndexOf("/") + 1));           
                        AppConfig.logSize(entry.getSize(), pathfile);
                        File file = new File(ViewUtil.defaultText + "/" + k);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        OutputStream fis = new FileOutputStream(file);
                        try {
                        file.setLastModified(0);
                        while ((count = zis.read(data)) != -1) {
                            baos.write(data, 0, count);
                        }
                        // The whole entry is buffered in memory and written in one call, so memory
                        // use grows with the largest entry.
                        byte[] bits = baos.toByteArray();
                        fis.write(bits);
                        zis.closeEntry();                                                                                             
                        } finally {
                            fis.close();
                        }
                    }
                }
            }
            zis.close();
            // result becomes true only after every entry has been written; any exception,
            // including one from an unwritable file, sets it false.
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                zis.close();
            } catch (IOException e) {
            }
        }
    }

	@Override
	public void run() throws IOException {
		if (this.mode == 0) {
			if (this.baseName != null) {
				FileUtil.deleteDirectory(this.baseName);

				if (this.clearAll) {
					// All preference keys except the viewer settings in ViewerSettings.KEYS and
					// DEFAULT_SHIMEN are removed, committing once per key.
					Set<String> set = PrefsStore.prefs.getAll().keySet();
					for (String removed : (List<String>) ViewerSettings.KEYS) {
						set.remove(removed);
					}
					set.remove("DEFAULT_SHIMEN");
					SharedPreferences.Editor edit = PrefsStore.prefs.edit();

					for (String key : set) {
						edit.remove(key).commit();
					}
					ContentLoader.clearHistory();
					ContentManager manager = ContentManager.getInstance();
					manager.loadDownloadList();
					manager.contentDownloadList = null;
					String KEY_DM_DOWNLOAD_LIST = "ContentDownloadList";
					PrefsStore.removeKey(KEY_DM_DOWNLOAD_LIST);
					return;
				}

				// Without clearAll, only the preference keys suffixed with this revision are
				// removed, so other content keeps its entries.
				PrefsStore.removeKey("revision_last_modified" + this.revision);

				PrefsStore.removeKey("revision" + this.revision);

				// Root cache
				PrefsStore.removeKey("root_last_modified" + this.revision);

				PrefsStore.removeKey("article_download_timeout" + this.revision);

				PrefsStore.removeKey("richmedia_download_timeout" + this.revision);

				PrefsStore.removeKey("richmedia_parse_exception" + this.revision);

				PrefsStore.removeKey("article_download_404" + this.revision);

				PrefsStore.removeKey("toolbox_screen_x" + this.revision);

				PrefsStore.removeKey("toolbox_screen_y" + this.revision);

				DownloadHistory.load().removeCurrentEntry();

				ContentLoader loader = ContentLoader.loadHistory();
				// A result of -1 means the revision is not in the loader history; the list is then
				// saved unchanged.
				int indexToRemove = loader.indexOfHistory(this.revision);
				if (indexToRemove != -1) {
					((LinkedList) loader.service).remove(indexToRemove);
				}
				loader.saveHistory();
				ContentManager manager = ContentManager.getInstance();
				manager.removeFromDownloadList(this.revision);
			}
			return;
		} else {
			String revisionFinal = this.revision;
			String baseNameFinal = this.baseName;

			InputStream stream = null;

			try {
				if (cancelled.get()) {
					result = false;
					return;
				}
				String cacheKey = PrefsStore.resolvePath(baseNameFinal, revisionFinal);
				if (cacheKey != null) {
					File file = new File(ViewUtil.defaultText + "/" + cacheKey);
					if (file.exists()) {
						// When a cache file already exists for this zip,
						// CacheStore.releaseFileSize is called for it before the download is
						// opened.
						CacheStore.releaseFileSize(baseNameFinal, revisionFinal);
					}
				}
				// A null stream means nothing could be opened, which is reported as result false
				// without extracting.
				stream = CacheStore.openWithFallback(2, 2, this.baseName, this.revision, this.clearAll);
				if (stream != null) {
					extractZip(stream);
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
			return;
		}
	}
}
