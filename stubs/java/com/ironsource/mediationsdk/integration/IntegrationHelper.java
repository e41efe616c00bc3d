package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ironSource integration check: the ad stand-in has nothing to validate.
 */
public class IntegrationHelper {

    /**
     * Checks nothing and always logs success, unlike the SDK's helper, which inspects the app's
     * setup.
     */
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "ad stand-in: integration valid");
    }
}
