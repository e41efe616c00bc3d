/*
 * Single-method contract that returns an ActivityConfiguration holding the licence switch, key,
 * salt and donation product ids.
 */
package live.wallpaper.livewall.wallpaper.board.activities.callbacks;

import live.wallpaper.livewall.wallpaper.board.activities.configurations.ActivityConfiguration;

/**
 * Supplies the main activity's configuration: the licence check and the donation products.
 */
public interface ConfigurationProvider {

    ActivityConfiguration getConfiguration();
}
