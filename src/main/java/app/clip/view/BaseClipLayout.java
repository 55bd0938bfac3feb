package app.clip.view;

import android.widget.LinearLayout;

public abstract class BaseClipLayout extends LinearLayout implements AppConstants {

    protected BaseClipLayout() { super(null); }
}
