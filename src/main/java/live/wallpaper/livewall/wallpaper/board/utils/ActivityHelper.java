/*
 * Removes an activity from HeaderUpdater's listeners when it implements HeaderUpdater.Listener;
 * any other activity is left untouched.
 */
package live.wallpaper.livewall.wallpaper.board.utils;

import android.app.Activity;

import wallboard.core.app.base.common.tasks.HeaderUpdater;

/**
 * Lets go of what still refers to an activity that is going away.
 */
public class ActivityHelper {

    public static void release(Activity activity) {
        if (activity instanceof HeaderUpdater.Listener) {
            HeaderUpdater.getInstance(activity).removeListener((HeaderUpdater.Listener) activity);
        }
    }
}
