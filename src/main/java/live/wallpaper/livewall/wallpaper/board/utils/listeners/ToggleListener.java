/*
 * Reports a toggle with an icon value and whether it is expanded.
 */
package live.wallpaper.livewall.wallpaper.board.utils.listeners;

public interface ToggleListener {

    void onToggle(int icon, boolean expanded);
}
