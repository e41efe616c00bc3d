/*
 * Runs one database read on the shared AsyncTask thread pool, then posts the list to the main
 * looper. The listener is therefore always called on the main thread, and never before start() has
 * returned.
 */
package wallboard.app.core.ui.main.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;

/**
 * Loads the saved wallpapers from the database in the background and hands them to its listener
 * on the main thread.
 */
public class WallpapersLoader {

    private final Context context;
    private final Listener listener;

    public WallpapersLoader(Context context, Listener listener) {
        // Keeps only the application context, so a loader that outlives its screen does not hold
        // that screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Each call starts a separate read, so two calls produce two callbacks, in no fixed order.
     */
    public void start() {
        Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<Wallpaper> wallpapers = Database.getInstance(context).getWallpapers();
            handler.post(() -> listener.onWallpapersLoaded(wallpapers));
        });
    }

    public interface Listener {
        void onWallpapersLoaded(List<Wallpaper> wallpapers);
    }
}
