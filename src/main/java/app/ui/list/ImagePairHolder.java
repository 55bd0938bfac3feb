/*
 * Plain holder for the two ImageViews that ImageListAdapter looks up per row.
 */
package app.ui.list;

import android.widget.ImageView;

public final class ImagePairHolder {
	public ImageView primaryImage;
	public ImageView secondaryImage;
}
