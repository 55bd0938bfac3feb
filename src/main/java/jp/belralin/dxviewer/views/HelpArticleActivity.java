/*
 * Help article screen that builds its artwork in code. It decodes a header image, a back image and
 * decoration images, and scales all of them by one factor so that the header spans the screen
 * width. Each image goes into a RelativeLayout with absolute top and left margins. Tablets get a
 * right and a left decoration image near the bottom, and phones get one footer image. A close
 * button is placed under the back image, and tapping it or the layout finishes the activity.
 */
package jp.belralin.dxviewer.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.ScreenConfig;
import app.auth.ViewUtil;

public class HelpArticleActivity extends ViewerBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated; it calls
        // closeAllActivities, finishes, and skips all the layout work below.
        if (savedInstanceState != null) {
            closeAllActivities();
            finish();
            return;
        }
        // The layout resource differs for tablet and phone; both layouts must contain the
        // RelativeLayout and ImageButton ids looked up below.
        setContentView(
                ScreenConfig.isTablet
                ? 2131558697
                : 2131558696);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Bitmap.Config argb8888 = Bitmap.Config.ARGB_8888;
        Resources res = getResources();
        // The back and header bitmaps are replaced by mutable ARGB_8888 copies made with
        // copy(config, true).
        Bitmap back = BitmapFactory.decodeResource(res,
                ScreenConfig.isTablet
                        ? 2131230845
                        : 2131230844)
                .copy(argb8888, true);
        Bitmap headerImage = BitmapFactory.decodeResource(res,
                ScreenConfig.isTablet
                        ? 2131230850
                        : 2131230849)
                .copy(argb8888, true);
        // One scale factor is used for every image: the screen width divided by the dpToPx value
        // of the header's pixel width, so the scaled header fills the width exactly. For example,
        // a dpToPx result of 720 on a screen 1080 px wide gives a scale of 1.5, and every size
        // below is multiplied by 1.5.
        float scale = ((float) screenWidth) / ((float) ViewUtil.dpToPx(this, headerImage.getWidth()));
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(2131361885);
        // The decode options request ARGB_8888 for the decoration images, which are decoded
        // directly and not copied.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = argb8888;
        if (ScreenConfig.isTablet) {
            Bitmap rightImage = BitmapFactory.decodeResource(res, 2131230848, options);
            int rightWidth = (int) (((float) ViewUtil.dpToPx(this, rightImage.getWidth())) * scale);
            int rightHeight = (int) (((float) ViewUtil.dpToPx(this, rightImage.getHeight())) * scale);
            // The right image's bottom edge sits 70 dp above the display height and its right edge
            // sits 20 dp in from the display width; both are expressed as top and left margins.
            int rightSpaceY = screenHeight - rightHeight;
            int rightTop = rightSpaceY - ViewUtil.dpToPx(this, 70);
            int rightSpaceX = screenWidth - rightWidth;
            int rightLeft = rightSpaceX - ViewUtil.dpToPx(this, 20);
            ViewGroup.LayoutParams rightParams = new RelativeLayout.LayoutParams(rightWidth, rightHeight);
            ImageView rightView = new ImageView(this);
            rightView.setImageBitmap(rightImage);
            ViewGroup.MarginLayoutParams rightMargins = (ViewGroup.MarginLayoutParams) rightParams;
            rightMargins.setMargins(rightLeft, rightTop, 0, 0);
            rightView.setLayoutParams(rightParams);
            relativeLayout.addView(rightView);
            Bitmap leftImage = BitmapFactory.decodeResource(res, 2131230847, options);
            int leftWidth = (int) (((float) ViewUtil.dpToPx(this, leftImage.getWidth())) * scale);
            int leftHeight = (int) (((float) ViewUtil.dpToPx(this, leftImage.getHeight())) * scale);
            int leftSpaceY = screenHeight - leftHeight;
            int leftTop = leftSpaceY - ViewUtil.dpToPx(this, 70);
            // The left image shares the same bottom line, but its right edge sits 280 dp in from
            // the display's right edge.
            int leftLeft = screenWidth - leftWidth - ViewUtil.dpToPx(this, 280);
            ViewGroup.LayoutParams leftParams = new RelativeLayout.LayoutParams(leftWidth, leftHeight);
            ImageView leftView = new ImageView(this);
            leftView.setImageBitmap(leftImage);
            ViewGroup.MarginLayoutParams leftMargins = (ViewGroup.MarginLayoutParams) leftParams;
            leftMargins.setMargins(leftLeft, leftTop, 0, 0);
            leftView.setLayoutParams(leftParams);
            relativeLayout.addView(leftView);
        } else {
            Bitmap footerImage = BitmapFactory.decodeResource(res, 2131230846, options);
            // The phone footer keeps the 70 dp bottom gap, is given the full screen width with
            // only its height scaled, and starts 10 dp from the left.
            int footerHeight = (int) (((float) ViewUtil.dpToPx(this, footerImage.getHeight())) * scale);
            int footerSpaceY = screenHeight - footerHeight;
            int footerTop = footerSpaceY - ViewUtil.dpToPx(this, 70);
            int footerLeft = ViewUtil.dpToPx(this, 10);
            ViewGroup.LayoutParams footerParams = new RelativeLayout.LayoutParams(screenWidth, footerHeight);
            ImageView footerView = new ImageView(this);
            footerView.setImageBitmap(footerImage);
            ViewGroup.MarginLayoutParams footerMargins = (ViewGroup.MarginLayoutParams) footerParams;
            footerMargins.setMargins(footerLeft, footerTop, 0, 0);
            footerView.setLayoutParams(footerParams);
            relativeLayout.addView(footerView);
        }
        // The header is already screen-wide, so only its height is scaled; its top is 28 dp on
        // tablets or 12 dp on phones.
        int headerHeight = (int) (((float) ViewUtil.dpToPx(this, headerImage.getHeight())) * scale);
        int headerTop = ViewUtil.dpToPx(this, ScreenConfig.isTablet ? 28 : 12);
        ViewGroup.LayoutParams headerParams = new RelativeLayout.LayoutParams(screenWidth, headerHeight);
        ImageView headerView = new ImageView(this);
        headerView.setImageBitmap(headerImage);
        ViewGroup.MarginLayoutParams headerMargins = (ViewGroup.MarginLayoutParams) headerParams;
        headerMargins.setMargins(0, headerTop, 0, 0);
        headerView.setLayoutParams(headerParams);
        relativeLayout.addView(headerView);
        int backHeight = (int) (((float) ViewUtil.dpToPx(this, back.getHeight())) * scale);
        // The back image's top margin is the scaled header height plus 50 dp on tablets or 15 dp
        // on phones; the header's own top offset is not part of this sum.
        int backTop = headerHeight + ViewUtil.dpToPx(this, ScreenConfig.isTablet ? 50 : 15);
        int backWidth = (int) (((float) ViewUtil.dpToPx(this, back.getWidth())) * scale);
        // The left margin centres the image; for example, a scaled width of 600 on a screen 1080
        // px wide gives a margin of 240.
        int backLeft = (screenWidth - backWidth) / 2;
        ViewGroup.LayoutParams backParams = new RelativeLayout.LayoutParams(backWidth, backHeight);
        ImageView backView = new ImageView(this);
        backView.setImageBitmap(back);
        ViewGroup.MarginLayoutParams backMargins = (ViewGroup.MarginLayoutParams) backParams;
        backMargins.setMargins(backLeft, backTop, 0, 0);
        backView.setLayoutParams(backParams);
        relativeLayout.addView(backView);
        // The screen width is divided by 3 as an integer before the factor is applied: a width of
        // 1080 gives 360, then 417 on tablets (factor 1.16) or 352 on phones (factor 0.98) after
        // truncation.
        int buttonWidth = (int) ((((float) (screenWidth / 3)) * (ScreenConfig.isTablet ? 1.16f : 0.98f)));
        ImageButton imageButton = (ImageButton) findViewById(2131361919);
        // The button's top is the back image's bottom edge minus the offset; subtracting -20 dp
        // moves it 20 dp lower on tablets, while phones move it 7 dp up so it overlaps the image.
        int buttonTop = (backTop + backHeight) - ViewUtil.dpToPx(this, ScreenConfig.isTablet ? -20 : 7);
        int buttonLeft = (screenWidth - buttonWidth) / 2;
        ViewGroup.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, -2);
        ViewGroup.MarginLayoutParams buttonMargins = (ViewGroup.MarginLayoutParams) buttonParams;
        buttonMargins.setMargins(buttonLeft, buttonTop, 0, 0);
        imageButton.setLayoutParams(buttonParams);
        // The button and the whole layout get separate listeners with actions 0 and 1; either tap
        // closes the screen.
        imageButton.setOnClickListener(new ArticleFinishClickListener(this, 0));
        relativeLayout.setOnClickListener(new ArticleFinishClickListener(this, 1));
    }
}
