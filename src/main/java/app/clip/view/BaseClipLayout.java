package app.clip.view;

import com.ralrorel.app.AppConstants;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseClipLayout extends LinearLayout implements AppConstants {

    protected BaseClipLayout(Context context) { super(context); }

    // Whether the clip shown has a video (the viewer then shows its play button).
    public abstract boolean isShowVideo();
}
