/*
 * Callback with no arguments and no result, invoked through onAction.
 */
package live.wallpaper.livewall.wallpaper.board.utils.listeners;

public interface ActionCallback {

    void onAction();
}
