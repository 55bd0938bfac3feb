package app.clip.view;

import com.ralrorel.app.AppConstants;

import android.widget.LinearLayout;

public abstract class BaseClipLayout extends LinearLayout implements AppConstants {

    protected BaseClipLayout() { super(null); }
}
