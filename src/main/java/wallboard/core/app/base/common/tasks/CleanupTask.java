/*
 * Runs on the executor the caller supplies. It builds the set of cache files for every url and
 * thumbnail now in Database, then deletes every other file in the cache directory. Only entries in
 * the database at the moment it runs are kept.
 */
package wallboard.core.app.base.common.tasks;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;

/**
 * Removes the image loader's cached downloads whose url is no longer in the catalogue.
 */
public class CleanupTask {

    private final Context context;

    private CleanupTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CleanupTask create(Context context) {
        return new CleanupTask(context);
    }

    public void start(Executor executor) {
        executor.execute(() -> {
            DiskCache cache = ImageLoader.getInstance().getDiskCache();
            File[] files = cache.getDirectory().listFiles();
            // listFiles returns null when the directory is missing or cannot be read, and then
            // nothing is deleted.
            if (files == null) return;
            Set<File> kept = new HashSet<>();
            for (Wallpaper wallpaper : Database.getInstance(context).getWallpapers()) {
                // A url without a cached file contributes nothing that can match a listed file.
                kept.add(cache.get(wallpaper.getUrl()));
                kept.add(cache.get(wallpaper.getThumbUrl()));
            }
            for (File file : files) {
                // Files are matched by equal paths. A failed delete is ignored.
                if (!kept.contains(file)) file.delete();
            }
        });
    }
}
