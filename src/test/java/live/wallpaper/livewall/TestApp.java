/*
 * Lets the Robolectric tests return the app to its state at process start and drive the main
 * looper, layouts, network state and reflection. reset nulls each singleton field the app and its
 * libraries keep, after closing the database and destroying the image loader, and sets shadows and
 * billing test flags back to their defaults. restart adds a second run of the application's
 * onCreate. idle runs posted work on the paused main looper. waitFor also sleeps between turns so
 * that background threads can finish.
 */
package live.wallpaper.livewall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import live.wallpaper.livewall.wallpaper.board.lockscreen.LockerSettings;
import live.wallpaper.livewall.wallpaper.board.video.CoinManager;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;
import wallboard.core.app.base.common.adapters.WallpapersAdapter;
import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.preferences.AppPrefs;
import wallboard.core.app.base.common.state.HeaderState;
import wallboard.core.app.base.common.tasks.HeaderUpdater;

/**
 * The app's process-wide singletons outlive a Robolectric test: these helpers forget them, as a
 * new process would, and start the app again.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void reset() {
        // WallpaperPrefs.instance is assigned directly; the other fields go through setStatic by
        // name, which throws AssertionError if a name is missing.
        WallpaperPrefs.instance = null;
        setStatic(CoinManager.class, "instance", null);
        setStatic(LockerSettings.class, "instance", null);
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        ImageLoader.getInstance().destroy();
        // A later EventBus.getDefault builds a new bus, so subscribers registered during the test
        // are dropped.
        setStatic(EventBus.class, "defaultInstance", null);
        for (String field : new String[]{"interstitialListener", "rewardedVideoListener"}) setStatic(IronSource.class, field, null);
        // These flags are set to false rather than null, since tests read them back as booleans.
        for (String field : new String[]{"initialized", "interstitialReady", "rewardedVideoAvailable"}) setStatic(IronSource.class, field, false);
        // This has to come before instance is cleared on the next line, or getInstance would no
        // longer reach the database being closed.
        Database.getInstance(RuntimeEnvironment.getApplication()).close();
        for (Class<?> type : new Class<?>[]{Database.class, AppPrefs.class, HeaderUpdater.class}) setStatic(type, "instance", null);
        HeaderState.currentUrl = null;
        WallpapersAdapter.clickable = true;
        WallpaperManagerShadow.reset();
        // Billing goes back to an available service with neither premium nor ten_coins owned, the
        // state tests assume unless they set it.
        BillingProcessor.setServiceAvailableForTest(true);
        BillingProcessor.setOwnedForTest("premium", false);
        BillingProcessor.setOwnedForTest("ten_coins", false);
    }

    /** A new process of the same install: the app's start runs again over the stored data. */
    public static void restart() {
        reset();
        ((WallpaperApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Sets remote-config values, as a fetched config would. */
    public static void config(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        // Keys and values alternate, so config("a", 1, "b", false) maps a to 1 and b to false. An
        // odd count throws ArrayIndexOutOfBoundsException, and a key that isn't a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** Runs the main looper's due tasks, then those due within the next millis. */
    public static void idle(long millis) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // idle first runs what is already due, so idle(0) just empties the queue; idleFor then
        // moves the looper's clock forward and runs what falls due.
        looper.idle();
        looper.idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock 20 ms on each turn, until the condition holds; ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 turns of 20 ms give ten seconds of looper time. The real sleep gives executor and
        // network threads time to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one met on the last turn still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Fetches the catalogue from res_server as the app does; true when it was saved. */
    public static boolean fetchCatalogue() {
        List<Boolean> results = new ArrayList<>();
        // Each result is collected, but only the first is returned.
        HeaderUpdater.Listener listener = results::add;
        HeaderUpdater updater = HeaderUpdater.getInstance(RuntimeEnvironment.getApplication());
        updater.addListener(listener);
        updater.start();
        waitFor(() -> !results.isEmpty());
        // Removed once a result arrives, so the shared updater keeps no listener from this call.
        updater.removeListener(listener);
        return results.get(0);
    }

    /** Lays a view out at a phone's size, so that a list shows its rows. */
    public static void layout(View view) {
        // Both sizes are EXACTLY, 720 by 2000, so a RecyclerView creates and places its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2000);
    }

    /** An activity of another app now answers this intent. */
    public static void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "system.app";
        // The activity name is the intent's action, or the text null if it has none.
        info.activityInfo.name = String.valueOf(intent.getAction());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online reports a connected Wi-Fi network; offline sets no active network at all.
        Shadows.shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static Object getField(Object target, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses; a
            // missing field fails the test with AssertionError.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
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
