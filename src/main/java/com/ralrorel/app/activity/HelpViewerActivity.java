/*
 * Shows a full-screen help image and closes it when the close button is tapped. onCreate reads the
 * caller's extras, picks one of two layout families depending on whether the screen was opened
 * from the clip list, and then the tablet or phone variant of that layout. The layout's own image
 * is kept when the media ID matches one of the first four known media IDs; otherwise a generic
 * help layer for the device type replaces it. onDestroy recycles any of the four bitmap fields
 * that are non-null and drops the button reference.
 */
package com.ralrorel.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.ServerInfoUtils;

import app.config.ScreenConfig;

import jp.belralin.dxviewer.views.ViewerBaseActivity;

public class HelpViewerActivity extends ViewerBaseActivity {

    /**
     * Each of these bitmaps is recycled and set to null in onDestroy when it is non-null.
     */
    Bitmap  bmpHeaderExp;
    Bitmap  bmpHeaderLeftExp;
    Bitmap  bmpHeaderRightExp;
    Bitmap  bmpBodyExp;

    ImageButton btnClose;

    private String strMagazineID = null;
    private String strPageID = null;
    private String articleId = null;
    private String mediaID = null;
    private boolean isCallFromHightlight = false;
    /**
     * Starts true, but whenever the launch intent is present it is overwritten by the extra, which
     * defaults to false.
     */
    private boolean isCallFromToolBox = true;
    private boolean isCallFromMyClip = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null saved state means the system rebuilt this screen after destroying it. Instead
        // of restoring it, closeAllActivities is called and this activity finishes, and the return
        // skips all the setup below.
        if (savedInstanceState != null) {
            closeAllActivities();
            finish();
            return;
        }

        Intent receivedIntent = getIntent();
        if(receivedIntent != null){
            Intent intent = getIntent();

            strMagazineID = intent.getStringExtra("ViewerMagazineID");
            strPageID = intent.getStringExtra("ViewerPageID");
            articleId = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
            isCallFromHightlight = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_HIGHLIGHT", false);
            isCallFromToolBox = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_TOOLBOX", false);
            // This flag alone decides which layout family is inflated below.
            isCallFromMyClip = intent.getBooleanExtra("jp.co.yappa.dxviewer.intent.extra.IS_CALL_FROM_MYCLIP", false);
            mediaID = intent.getStringExtra("mediaID");
        }

        // Only indexes 0 to 3 of this array are compared below, so the matching loops need it to
        // hold at least four entries.
        String   mediaIds[] = ServerInfoUtils.MEDIA_IDS;
        if(isCallFromMyClip){
            setContentView(ScreenConfig.isTablet ? R.layout.view_help_screen_tablet_mother_file : R.layout.view_help_screen_mother_file);

            ImageView  imgHelp = (ImageView)findViewById(R.id.imageHelp);

            // a known media keeps the image of the layout
            boolean isMediaHelp = false;
            // A null media ID is treated as unknown, so the generic help layer is shown.
            if(mediaID != null){
                for(int i = 0; i < 4; i++){
                    if(mediaID.equals(mediaIds[i])){
                        isMediaHelp = true;
                        break;
                    }
                }
            }

            // For an unknown media the layout's image is replaced by the generic layer for the
            // current device type.
            if(!isMediaHelp){

                if(ScreenConfig.isTablet){
                    imgHelp.setImageResource(R.drawable.myclip_help_tablet_layer);
                }else{
                    imgHelp.setImageResource(R.drawable.myclip_help_smartphone_layer);

                }

            }
        }else{

            // Same media check as the clip-list branch, but with the second layout family and its
            // own generic layers.
            setContentView(ScreenConfig.isTablet ? R.layout.view_help_screen2_tablet_mother_file : R.layout.view_help_screen2_mother_file);

            ImageView  imgHelp = (ImageView)findViewById(R.id.imageHelp);

            // a known media keeps the image of the layout
            boolean isMediaHelp = false;
            if(mediaID != null){
                for(int i = 0; i < 4; i++){
                    if(mediaID.equals(mediaIds[i])){
                        isMediaHelp = true;
                        break;
                    }
                }
            }

            if(!isMediaHelp){
                if(ScreenConfig.isTablet){
                    imgHelp.setImageResource(R.drawable.help_tablet_layer);

                }else{
                    imgHelp.setImageResource(R.drawable.help_smartphone_layer);
                }
            }

        }


        // Get Reference of Button
        btnClose = (ImageButton)findViewById(R.id.help_close_btn);

        // Add Click Listener to Button
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing leads to onDestroy, which releases the bitmaps and the button.
                finish();
            }
        });

        }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != bmpHeaderExp) {
            bmpHeaderExp.recycle();
            bmpHeaderExp = null;

        }
        if (null != bmpHeaderLeftExp) {
            bmpHeaderLeftExp.recycle();
            bmpHeaderLeftExp = null;

        }
        if (null != bmpHeaderRightExp) {
            bmpHeaderRightExp.recycle();
            bmpHeaderRightExp = null;
        }
        if (null != bmpBodyExp) {
            bmpBodyExp.recycle();
            bmpBodyExp = null;
        }

        btnClose = null;

        // Asks the runtime to reclaim the memory just released. It is only a hint, and collection
        // is not guaranteed.
        System.gc();
    }

}
