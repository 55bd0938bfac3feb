/*
 * Header bar with a title and three icons, inflated from a layout. Once inflation finishes, each
 * icon is looked up and given a HeaderIconClickListener that carries this header and the icon's
 * index, 0, 1 or 2. The icon listeners are removed again when the header is detached.
 */
package com.ralrorel.app.view;

import app.auth.ViewUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.R;

import listener.HeaderIconClickListener;
import header.HeaderClickListener;

public class GlobalHeader extends LinearLayout {
    public static final int DEFAULT_MODE = 0;
    public HeaderClickListener listener;
    /**
     * Null until onFinishInflate runs; the same holds for the three icon fields.
     */
    public TextView titleView;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;

    public GlobalHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.global_header, this);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Relies on onFinishInflate having already set the three icon fields.
        firstIcon.setOnClickListener(null);
        thirdIcon.setOnClickListener(null);
        secondIcon.setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.titleView);
        // The helper's result is cast to ImageView, so the views with these ids in the header
        // layout must be ImageViews.
        firstIcon = (ImageView) ViewUtil.findViewAndSetClick(this, R.id.firstIcon, new HeaderIconClickListener(this, 0));
        secondIcon = (ImageView) ViewUtil.findViewAndSetClick(this, R.id.secondIcon, new HeaderIconClickListener(this, 1));
        thirdIcon = (ImageView) ViewUtil.findViewAndSetClick(this, R.id.thirdIcon, new HeaderIconClickListener(this, 2));
    }
}
