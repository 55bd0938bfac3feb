/*
 * Gives an Activity, held only weakly, a set of UI and navigation chores: wiring the header and
 * footer views, showing alert and progress dialog fragments, starting other activities and
 * resetting session state on logout. The methods that touch views or start activities first
 * resolve the Activity through getActivity and do nothing once it has been collected. Alerts reuse
 * one AlertDialogFragment whose arguments are filled here and which DialogHandler then shows on
 * the main looper. The progressShowing flag pairs showProgress with dismissProgress, and the
 * static checks read the stored user from PrefUtil.
 */
package app.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.activity.CategoryActivity;
import com.ralrorel.app.activity.LoginActivity;
import com.ralrorel.app.activity.TopActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.caches.MyClipCache;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.GlobalFooter;
import com.ralrorel.app.view.GlobalHeader;

import api.ApiException;
import app.config.ScreenConfig;
import app.dialog.AlertDialogFragment;
import app.dialog.AlertDialogParams;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ProgressDialogFragment;
import footer.FooterClickListener;
import header.HeaderClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;

public final class ActivityHelper {
    /**
     * Weak so the helper does not keep a finished Activity in memory; the raw type means
     * getActivity has to cast on each read.
     */
    public final WeakReference activityRef;
    /**
     * Created lazily by showAlert and reused for every later alert; DialogHandler shows this same
     * instance.
     */
    public AlertDialogFragment alertDialog;
    public ProgressDialogFragment progressDialog;
    /**
     * Set by showProgress and cleared only by dismissProgress.
     */
    public boolean progressShowing;

    public ActivityHelper(Activity activity) {
        activityRef = new WeakReference(activity);
    }


    public final android.app.Activity getActivity() {
        android.app.Activity activity = (android.app.Activity) this.activityRef.get();
        return activity != null ? activity : null;
    }

    public final View getContentView() {
        android.app.Activity activity = this.getActivity();
        // android.R.id.content is the frame that holds the setContentView layout, so its first
        // child is that layout's root view.
        return activity != null ? ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) : null;
    }

    @Override
    public final void finalize() throws Throwable {
        this.alertDialog = null;
        this.progressDialog = null;
        super.finalize();
    }

    public final void setHeader(String title, HeaderClickListener listener) {
        if (getActivity() == null) return;
        GlobalHeader header = bindHeader(title, listener);
        // Unlike setTitleHeader, this also shows the third header icon with a fixed drawable
        // resource.
        header.thirdIcon.setImageResource(2131231297);
        header.thirdIcon.setVisibility(View.VISIBLE);
    }

    public final void setTitleHeader(String title, HeaderClickListener listener) {
        bindHeader(title, listener);
    }

    private GlobalHeader bindHeader(String title, HeaderClickListener listener) {
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            // Null when the activity is gone or its layout has no view with this id.
            GlobalHeader header = activity.findViewById(2131362149);
            if (header != null) {
                header.titleView.setText(title);
                header.listener = listener;
                return header;
            }
        }
        return null;
    }

    public final GlobalFooter bindFooter(FooterClickListener listener) {
        GlobalFooter footer;
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            // Same lookup as bindHeader, but for the footer; the footer is returned so the caller
            // can adjust it further.
            footer = activity.findViewById(2131362154);
            if (footer != null) {
                footer.listener = listener;
                return footer;
            }
        }
        return null;
    }

    public final void showAlert(AlertDialogParams params) {
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            // One fragment serves every alert; its arguments are refilled below on each call.
            if (this.alertDialog == null) {
                this.alertDialog = new AlertDialogFragment();
            }
            Dialog dialog = this.alertDialog.getDialog();
            // While an alert is on screen, further requests are dropped rather than queued, so two
            // errors arriving together give one dialog.
            if (dialog == null || !dialog.isShowing()) {
                Bundle bundledData = new Bundle();
                bundledData.putSerializable("DIALOG_TYPE", params.type);
                bundledData.putString("POSITIVE_TEXT", params.message);
                bundledData.putString("NEGATIVE_TEXT", params.title);
                bundledData.putString("MESSAGE_TEXT", params.buttonText);
                bundledData.putBoolean("SINGLE_BTN_FLG", params.singleButton);
                bundledData.putBoolean("CANCELABLE_FLG", params.cancelable);
                bundledData.putBoolean("CHECKBOX_FLG", params.simple);
                // putAll overwrites the keys left by the previous alert and keeps any other keys
                // already in the bundle.
                if (this.alertDialog.getArguments() != null) {
                    this.alertDialog.getArguments().putAll(bundledData);
                } else {
                    this.alertDialog.setArguments(bundledData);
                }
                // Showing goes through a Handler on the main looper, so showAlert may be called
                // from any thread, and the dialog appears on a later turn of the main loop rather
                // than inside this call.
                new DialogHandler(this, Looper.getMainLooper(), params, activity).sendEmptyMessage(0);
            }
        }
    }

    public final void showConfirm(AlertType type, String messageText, String positiveText) {
        showAlert(new AlertDialogParams(type, positiveText, null, messageText, false, true));
    }

    public final void showSingleButtonAlert(AlertType type, String messageText) {
        showAlert(new AlertDialogParams(type, null, null, messageText, true, false));
    }

    public final void showMessage(String messageText) {
        showAlert(new AlertDialogParams(AlertType.MESSAGE, null, null, messageText, true, true));
    }

    public final void showProgress() {
        // Repeat calls do nothing until dismissProgress resets the flag.
        if (progressShowing) return;
        progressShowing = true;
        String text = GlobalApp.instance.getString(2131886500);
        android.app.Activity activity = getActivity();
        if (activity == null) return;
        // Once created, the fragment keeps the activity it was first created with.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.activity = activity;
        }

        Dialog dialog = progressDialog.getDialog();
        // Unlike in showAlert, the arguments bundle is replaced here, not merged.
        if (dialog == null || (!dialog.isShowing())) {
            Bundle data = new Bundle();
            data.putString("progress_message", text);
            progressDialog.setArguments(data);
            progressDialog.show(activity.getFragmentManager(), ProgressDialogFragment.class.getSimpleName());
            progressShowing = true;
        }
    }

    public final void startActivityAndFinish(Intent intent, boolean finishFlg) {
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
            // The next activity is started before this one finishes, so the flag only decides
            // whether the caller stays on the back stack.
            if (finishFlg) {
                activity.finish();
            }
        }
    }

    public final void startActivityOf(Class c, boolean finishFlg, boolean limitReleaseFlg) {
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity.getApplicationContext(), c);
            // The extra is always put, false included, so the started activity can read it without
            // first checking whether it is present.
            intent.putExtra("LIMIT_RELEASE_FLG", limitReleaseFlg);
            activity.startActivity(intent);
            if (finishFlg) {
                activity.finish();
            }
        }
    }

    public final void startActivityForResult(Intent intent, int requestCode) {
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public final void navigateToLogin() {
        android.app.Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task forward and
            // removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public final void navigateToLoginClearTask() {
        android.app.Activity activity = this.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the whole task first, so LoginActivity is
            // left as the only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public final void navigateToStart() {
        android.app.Activity activity = getActivity();
        if (activity != null) {
            // An absent value yields the empty default, so CategoryActivity opens unless the
            // preference holds exactly CURRENT_VIEW_SHIMEN.
            String startApp = PrefUtil.getString("CURRENT_START_APP", "");
            if (startApp.equals("CURRENT_VIEW_SHIMEN")) {
                Intent intent = new Intent(activity.getApplicationContext(), TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    public final void logout(Context context) {
        // Reporting runs first, even without a context: the user id and screen path are attached
        // as custom keys only when the dimensions hold dim4, and a non-fatal exception is then
        // recorded so the logout shows up in Crashlytics.
        Hashtable dimensions = AnalyticsTracker.buildDimensions();
        if (dimensions.get("dim4") != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_USER_ID", dimensions.get("dim4").toString());
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_LOGOUT_MESSAGE", AnalyticsTracker.screenPath);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("TRACKING_RECORD_EVENT_SESSION_ERROR"));
        // The resets below read string resources from the context, so a null context stops after
        // reporting and leaves all state as it was.
        if (context == null) {
            return;
        }

        // Preferences are wiped first, then a few keys are written back, so they hold these values
        // after logout instead of being absent.
        PrefUtil.clear();
        PrefUtil.putString(AppConfig.host, "");
        // Static paging, content and settings state and the clip cache are reset, so the next
        // session starts without this one's data.
        PlaybackState.pageIndex = 0;
        PlaybackState.contentCache = new HashMap<>();
        ScreenConfig.settingsMap = new HashMap<>();
        PlaybackState.isFirstPage = true;
        MyClipCache.clearAll();
        PrefUtil.putString("pre_save_men_name_display_use_select", context.getString(2131886520));

        PrefUtil.putInt(1, "SHIMEN_QUALITY_SEIKYO");

        // The progress dialog is dismissed first so it does not overlap the alert.
        if (ActivityHelper.this.progressShowing)
            ActivityHelper.this.dismissProgress();

        // Only shows an ALERT_MOVE_TO_LOGIN alert; unlike navigateToLogin, nothing is started
        // here.
        AlertDialogParams params = new AlertDialogParams(AlertType.ALERT_MOVE_TO_LOGIN, context.getString(2131886524), null, context.getString(2131886465), true, false);
        showAlert(params);
    }

    public final void dismissProgress() {
        if (this.progressDialog != null) {
            // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
            // throws after state is saved; if no fragment was ever created, the flag is left
            // untouched.
            this.progressDialog.dismissAllowingStateLoss();
            this.progressShowing = false;
        }
    }

    public final boolean isAlertDismissed() {
        // False if no alert was ever created; true once the created fragment is no longer added to
        // an activity.
        return this.alertDialog != null && !this.alertDialog.isAdded();
    }

    public static boolean isSubscribedUser() {
        // A null stored user, or any type outside the five listed, gives false.
        UserObject user = PrefUtil.getUserObject();
        if (user == null) {
            return false;
        }
        switch (user.getUserType()) {
            case PAID:
            case FREE:
            case NON_PAID:
            case PREVIEW_PAID:
            case PREVIEW_FREE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts the same five user types as isSubscribedUser.
     */
    public static boolean isAuthorizedUser() {
        UserObject user = PrefUtil.getUserObject();
        if (user == null) {
            return false;
        }
        switch (user.getUserType()) {
            case PAID:
            case FREE:
            case NON_PAID:
            case PREVIEW_PAID:
            case PREVIEW_FREE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isAuthError(Exception e) {
        // instanceof is false for null and for other exception types, so only an ApiException can
        // report an auth error.
        return e instanceof ApiException && ((ApiException) e).isAuthError();
    }

}
