/*
 * Maps each orientation choice to a requested orientation and reads system-bar heights from
 * platform dimensions, 0 when absent.
 */
package helpers.kit.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * Stand-in for the Android helper library's orientation and system-bar helpers.
 */
public class ScreenOrientationHelper {

    public enum Orientation { PORTRAIT_ONLY, LANDSCAPE_ONLY, ALL }

    public static void setOrientation(Activity activity, Orientation orientation) {
        activity.setRequestedOrientation(orientation == Orientation.PORTRAIT_ONLY ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : orientation == Orientation.LANDSCAPE_ONLY ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    private static int getDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
