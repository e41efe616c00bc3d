package helpers.kit.core.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the Android helper library's container helper: under a translucent navigation bar
 * the container is padded by the bar's height.
 */
public class ContainerHelper {

    private final Activity activity;
    private final View container;

    public ContainerHelper(Activity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    public void apply() {
        if (container == null) return;
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(),
                    container.getPaddingBottom() + ScreenOrientationHelper.getNavigationBarHeight(activity));
        }
    }
}
