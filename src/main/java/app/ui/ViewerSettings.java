/*
 * Holds the preference file name and an unmodifiable list of three setting key names.
 */
package app.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ViewerSettings
{
	public static String PREFS_NAME = "DxLibSetting";
  public static final List KEYS = Collections.unmodifiableList(Arrays.asList(new String[] { "TextSize", "MobileDownloadCheck", "first_start_viewer" }));
}
