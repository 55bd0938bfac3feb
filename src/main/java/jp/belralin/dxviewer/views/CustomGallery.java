/*
 * Gallery whose flings ignore the finger's horizontal velocity.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

    public CustomGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        // Replaces velocityX with a fixed 10, so neither the speed nor the direction of the finger
        // affects how the fling is handled.
        return super.onFling(motionEvent, motionEvent2, 10.0f, velocityY);
    }
}
