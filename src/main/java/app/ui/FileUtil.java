/*
 * Filesystem helpers. Most take a path relative to a root, which getFullPath builds by adding
 * ViewUtil.defaultText and a slash in front. deleteRecursive and mkdirs use their paths as given,
 * and getDataDirectory works from a Context. Directory deletion and size counting walk the tree
 * with an explicit list or stack.
 */
package app.ui;

import android.content.Context;

import app.util.PathBuilder;
import app.auth.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public final class FileUtil
{

  public static void createDirectory(String path)
  {
    File file = new File(getFullPath(path));
    if (file.exists()) {
      return;
    }
    file.mkdirs();
  }
  
  public static void deleteRecursive(File file)
  {
    // A missing file skips the listing and falls through to delete. When listFiles gives null, as
    // it does for a plain file, the method returns without deleting anything.
    if (file.exists())
    {
      File[] files = file.listFiles();
      if (files == null) {
        return;
      }
      int i = 0;
      while (i < files.length)
      {
        if (files[i].isDirectory()) {
          deleteRecursive(files[i]);
        } else {
          files[i].delete();
        }
        i += 1;
      }
    }
    file.delete();
  }
  
  public static boolean deleteFile(String path)
  {
    File file = new File(getFullPath(path));
    if (file.exists())
    {
      // Returns true whenever the file existed, whether or not delete succeeded.
      file.delete();
      return true;
    }
    return false;
  }
  
  public static void deleteDirectory(String path)
  {
    if (!isExistingPath(path)) {
      return;
    }
    File root = new File(getFullPath(path));
    ArrayList pending = new ArrayList();
    // Work list: children go to the front and the directory goes to the back, so the directory is
    // revisited after its contents. For directory A holding file f, the list is [A], then [f, A];
    // f is deleted, then [A] has no children and A is deleted.
    pending.add(0, root);
    while (!pending.isEmpty())
    {
      File current = (File) pending.remove(0);
      if (current.isDirectory())
      {
        File[] children = current.listFiles();
        if (children.length == 0)
        {
          current.delete();
        }
        else
        {
          int i = 0;
          while (i < children.length)
          {
            pending.add(0, children[i]);
            i += 1;
          }
          // revisit the directory once its children are gone
          pending.add(pending.size(), current);
        }
      }
      else
      {
        current.delete();
      }
    }
  }
  
  public static String getFullPath(String path)
  {
    return PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", path);
  }
  
  public static String getDataDirectory(Context context)
  {
    File externalDir = context.getExternalFilesDir("");
    // Uses external app storage, falling back to internal storage when that is unavailable, then
    // creates base, base/data and base/data/<package name>.
    String baseDir = (externalDir == null ? context.getFilesDir() : externalDir).toString();
    mkdirs(baseDir);
    String dataDir = baseDir + "/" + "data";
    mkdirs(dataDir);
    String packageDir = PathBuilder.newBuilderWith(dataDir, "/").append(context.getPackageName()).toString();
    mkdirs(packageDir);
    return packageDir;
  }
  
  public static long getFolderSize(String path)
  {
    long total = 0L;
    if (!isExistingPath(path)) {
      return 0L;
    }
    File root = new File(getFullPath(path));
    Stack<File> stack = new Stack<File>();
    stack.clear();
    stack.push(root);
    while (!stack.isEmpty())
    {
      // Unreadable directories give null and are skipped; only plain file lengths are added up.
      File[] files = stack.pop().listFiles();
      if (files != null)
      {
        int i = 0;
        while (i < files.length)
        {
          if (files[i].isDirectory()) {
            stack.push(files[i]);
          } else {
            total += files[i].length();
          }
          i += 1;
        }
      }
    }
    return total;
  }
  
  /**
   * This is the same check as isExistingPath; a null path gives false.
   */
  public static boolean existsPath(String path)
  {
    if (path == null) {
      return false;
    }
    return new File(getFullPath(path)).exists();
  }
  
  public static boolean isExistingPath(String path)
  {
    if (path == null) {
      return false;
    }
    return new File(getFullPath(path)).exists();
  }
  
  public static void mkdirs(String path) {
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }

  }
  
}
