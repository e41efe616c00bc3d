/*
 * Sets up the image loader. One option builder caches every image in memory and on disk. The
 * configuration makes its built options the default for every display call and sets the size of
 * the shared disk cache.
 */
package live.wallpaper.livewall.wallpaper.board.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader's configuration and its default display options. The loader also downloads the
 * wallpaper videos into its disk cache.
 */
public class ImageConfig {

    /**
     * Returns a new builder on each call, so a caller can add options before build() without
     * changing the defaults other callers get.
     */
    public static DisplayImageOptions.Builder getDefaultImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    public static ImageLoaderConfiguration getConfiguration(Context context) {
        // The disk cache is capped at 256 * 1024 * 1024 = 268,435,456 bytes, that is 256 MiB, for
        // thumbnails and any other downloads the loader caches.
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(getDefaultImageOptions().build())
                .diskCacheSize(256 * 1024 * 1024)
                .build();
    }
}
