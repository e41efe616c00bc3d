/*
 * Runs once per process before any activity and sets up the shared services the rest of the app
 * reads. These are Firebase with its remote-config defaults, the locker, wallpaper and coin
 * stores, the image loader, the header mode and the battery receiver.
 */
package live.wallpaper.livewall;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import live.wallpaper.livewall.wallpaper.board.lockscreen.BatteryMonitor;
import live.wallpaper.livewall.wallpaper.board.lockscreen.LockerSettings;
import live.wallpaper.livewall.wallpaper.board.utils.ImageConfig;
import live.wallpaper.livewall.wallpaper.board.video.CoinManager;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;
import wallboard.core.app.base.common.settings.HeaderSettings;

/**
 * The app's start: remote config with its defaults, the stores, the image loader and the
 * navigation header's mode, and the battery monitor that starts the lock and charging screens.
 */
public class WallpaperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // The stores must be initialised before anything calls their getInstance;
        // LockerSettings.getInstance throws otherwise.
        LockerSettings.init(this);
        WallpaperPrefs.init(this);
        CoinManager.init(this);
        ImageLoader.getInstance().init(ImageConfig.getConfiguration(this));
        HeaderSettings.getInstance().setMode(getResources().getInteger(R.integer.navigation_header_mode));
        // Registered last, so the LockerSettings that onReceive reads on every screen-off and
        // power broadcast already exists when the first one arrives.
        BatteryMonitor.getInstance().register(this);
    }
}
