package live.wallpaper.livewall;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import live.wallpaper.livewall.wallpaper.board.lockscreen.LockerSettings;
import live.wallpaper.livewall.wallpaper.board.video.CoinManager;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;

/**
 * The app's process-wide singletons outlive a Robolectric test: these helpers forget them, as a
 * new process would, and start the app again.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void reset() {
        WallpaperPrefs.instance = null;
        setStatic(CoinManager.class, "instance", null);
        setStatic(LockerSettings.class, "instance", null);
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        ImageLoader.getInstance().destroy();
    }

    /** A new process of the same install: the app's start runs again over the stored data. */
    public static void restart() {
        reset();
        ((WallpaperApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    public static Object getField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
