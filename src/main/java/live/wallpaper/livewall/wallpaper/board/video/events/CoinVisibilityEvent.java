/*
 * An immutable message whose single final flag is fixed at construction and carries the wanted
 * state of the coin button.
 */
package live.wallpaper.livewall.wallpaper.board.video.events;

/**
 * Shows or hides the coin button.
 */
public class CoinVisibilityEvent {

    public final boolean visible;

    public CoinVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
