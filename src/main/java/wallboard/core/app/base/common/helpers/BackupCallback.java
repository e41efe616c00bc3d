/*
 * Writes the check's result and clears first run in AppPrefs whatever the outcome. Only after that
 * does it finish the activity it was built with, and only when the answer is false.
 */
package wallboard.core.app.base.common.helpers;

import android.app.Activity;

import helpers.kit.core.common.licenses.LicenseCallback;
import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * The licence check's answer: it is stored and the first run ends; a refused licence closes the
 * app.
 */
public class BackupCallback implements LicenseCallback {

    private final Activity activity;

    public BackupCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLicenseChecked(boolean licensed) {
        AppPrefs prefs = AppPrefs.getInstance(activity);
        prefs.setLicensed(licensed);
        prefs.setFirstRun(false);
        if (!licensed) activity.finish();
    }
}
