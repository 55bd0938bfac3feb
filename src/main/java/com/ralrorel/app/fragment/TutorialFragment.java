/*
 * Shows one tutorial image from the app's assets and closes it with the close button, or with any
 * background tap when tap-to-close was requested. newInstance stores the asset path and the tap
 * flag as arguments. The lifecycle then runs onAttach, which keeps the context, and onCreateView,
 * which keeps the inflated view. onActivityCreated reads both fields to decode the image and wire
 * the clicks. hideTutorial either hides the host's ViewPager and frees the bitmap, or finishes the
 * host activity.
 */
package com.ralrorel.app.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralrorel.app.R;

import java.io.IOException;
import java.io.InputStream;

public class TutorialFragment extends Fragment {
    private static final String TUTORIAL_IMAGE = "TUTORIAL_IMAGE";
    private static final String TUTORIAL_TAP = "TUTORIAL_TAP";
    private Context context;

    /**
     * Kept so hideTutorial can recycle it; stays null if no image was decoded.
     */
    private Bitmap bitmap =null;
    private View view;
    private boolean isTapToClose;

    public static TutorialFragment newInstance(String imagePath, boolean isTapToClose) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TUTORIAL_IMAGE, imagePath);
        arguments.putBoolean(TUTORIAL_TAP, isTapToClose);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View close = view.findViewById(R.id.tutorial__toolbar__close_img);
        RelativeLayout backgroundTutorial = (RelativeLayout) view.findViewById(R.id.tutorial_fragment__master);
        ImageView image = (ImageView) view.findViewById(R.id.tutorial_image);
        if(getArguments() != null) {
            String imagePath = getArguments().getString(TUTORIAL_IMAGE);
            isTapToClose = getArguments().getBoolean(TUTORIAL_TAP);
            AssetManager assetManager = context.getAssets();
            // try-with-resources closes the asset stream once decoding ends or fails.
            try (InputStream is = assetManager.open(imagePath)) {
                bitmap = BitmapFactory.decodeStream(is);
                image.setImageBitmap(bitmap);
            } catch (IOException e) {

            }
        }

        close.setOnClickListener(this::onCloseClick);
        backgroundTutorial.setOnClickListener(this::onBackgroundTap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The background closes the tutorial only when TUTORIAL_TAP was true; the close button always
     * does.
     */
    void onBackgroundTap(View view) {
        if(isTapToClose) {
         hideTutorial();
        }
    }

    void onCloseClick(View view) {
        hideTutorial();
    }

    private void hideTutorial() {


        if(getActivity() != null) {
            // When the host has this ViewPager, the tutorial closes by hiding the pager, recycling
            // the bitmap and letting the sensor set the orientation again. A host without it is
            // finished instead.
            ViewPager root = (ViewPager) getActivity().findViewById(R.id.view_pager_fragment_human_db_article_detail);
            if(root != null) {
                root.setVisibility(View.GONE);
                if(bitmap != null) {
                    bitmap.recycle();
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tutorial_fragment, container, false);

        return view;
    }
}
