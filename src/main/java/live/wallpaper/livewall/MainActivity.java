/*
 * Launcher activity that gives the shared board activity its configuration: licence checking on,
 * and the donation product ids read from a string-array resource.
 */
package live.wallpaper.livewall;

import live.wallpaper.livewall.wallpaper.board.activities.WallpaperBoardActivity;
import live.wallpaper.livewall.wallpaper.board.activities.configurations.ActivityConfiguration;

/**
 * The launcher activity. The licence is checked on the first run; no licence key is made here.
 */
public class MainActivity extends WallpaperBoardActivity {

    @Override
    public ActivityConfiguration getConfiguration() {
        // A new configuration is built on every call; the chained setters return that same object.
        return new ActivityConfiguration().setLicenseCheckerEnabled(true)
                .setDonationProductIds(getResources().getStringArray(R.array.donation_product_ids));
    }
}
