package live.wallpaper.livewall.wallpaper.board.video.events;

/**
 * The user asked for a rewarded ad.
 */
public class RewardRequestEvent {
}
