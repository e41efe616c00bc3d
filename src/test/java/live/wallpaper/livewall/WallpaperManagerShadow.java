/*
 * Takes over WallpaperManager in tests. It remembers the last component passed to
 * setWallpaperComponent in a static field and builds WallpaperInfo for it on request, and reset
 * clears that field between tests.
 */
package live.wallpaper.livewall;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow needs a class that SDK 35 lacks; this one keeps
 * just the live wallpaper that is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    private static ComponentName component;

    @Implementation
    protected boolean setWallpaperComponent(ComponentName name) {
        component = name;
        return true;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() throws Exception {
        // With no component set there is no live wallpaper, so callers get null.
        if (component == null) return null;
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(component), PackageManager.GET_META_DATA);
        // Built from the service the package manager resolves with metadata; the constructor's
        // checked exceptions are why the method declares throws Exception.
        return new WallpaperInfo(RuntimeEnvironment.getApplication(), service);
    }

    public static void reset() {
        component = null;
    }
}
