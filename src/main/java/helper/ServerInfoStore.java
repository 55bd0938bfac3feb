package helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.util.JsonSerializer;

import java.io.File;

import app.ui.FileUtil;

/*
 * Keeps the server's info (its API date-time and cache terms) as JSON in the default preferences, beside
 * the paper's info that ServerInfoUtils keeps there, and purges the downloaded page images.
 */
public final class ServerInfoStore {
    private final Context context;

    public ServerInfoStore(Context context) {
        this.context = context;
    }

    public void save(Server server) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SERVER_INFO", new JsonSerializer().toJson(server)).apply();
    }

    // Deletes the page images under the data directory's pages_images (those of name only, when given) last changed before the time.
    public void purge(String name, long before, int type) {
        File dir = new File(FileUtil.getDataDirectory(context), "pages_images");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if ((name == null || file.getName().equals(name)) && file.lastModified() < before) {
                FileUtil.deleteRecursive(file);
            }
        }
    }
}
