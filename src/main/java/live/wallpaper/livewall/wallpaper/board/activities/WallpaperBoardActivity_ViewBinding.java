/*
 * Finds the drawer layout, navigation view and premium button in the inflated layout and assigns
 * them to the activity's package-visible fields. Each lookup throws, naming the field, when the
 * view is missing or of the wrong type.
 */
package live.wallpaper.livewall.wallpaper.board.activities;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

public class WallpaperBoardActivity_ViewBinding implements Unbinder {
    public WallpaperBoardActivity_ViewBinding(WallpaperBoardActivity target, View source) {
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
        target.mPremiumBtn = Utils.findRequiredView(source, R.id.premium_btn, "field 'mPremiumBtn'");
    }

    @Override
    public void unbind() {
    }
}
