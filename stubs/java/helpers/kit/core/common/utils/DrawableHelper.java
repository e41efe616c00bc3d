package helpers.kit.core.common.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Android helper library's drawable helpers.
 */
public class DrawableHelper {

    public static Drawable getTintedDrawable(Context context, int res, int color) {
        Drawable drawable = context.getResources().getDrawable(res, context.getTheme()).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The id of the drawable with this name, or 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
