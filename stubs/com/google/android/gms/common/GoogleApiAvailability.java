/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base). The real class asks
 * the device for the Google Play services app, which no test device here has; this one answers that the
 * services are there, so no error is ever shown.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    // No error is ever reported, so there is none for the user to resolve.
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
