package helpers.kit.core.common.utils;

import com.google.android.material.navigation.NavigationView;

/**
 * Stand-in for the Android helper library's navigation-view helper: it turns the menu's
 * vertical scroll bar off.
 */
public class NavigationViewHelper {

    public static void setup(NavigationView navigationView) {
        if (navigationView != null && navigationView.getChildCount() > 0) {
            navigationView.getChildAt(0).setVerticalScrollBarEnabled(false);
        }
    }
}
