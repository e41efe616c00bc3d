/*
 * An immutable EventBus message with one final flag. ShareDialog posts it with false after adding
 * a coin.
 */
package live.wallpaper.livewall.wallpaper.board.video.events;

/**
 * The coin balance changed; rewarded when a rewarded ad paid for it.
 */
public class AdStateEvent {

    public final boolean rewarded;

    public AdStateEvent(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
