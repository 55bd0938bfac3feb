/*
 * Layout parameters that add a pixel offset (offsetX, offsetY) to the usual width and height. Only
 * the four-argument constructor sets the offsets; the other two leave them at zero.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class PageLayoutParams extends ViewGroup.LayoutParams {

	public int	offsetX;
	public int	offsetY;

	public PageLayoutParams(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PageLayoutParams(final ViewGroup.LayoutParams source) {
		super(source);
	}

	public PageLayoutParams(final int width, final int height, final int offsetX, final int offsetY) {
		super(width, height);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

}
