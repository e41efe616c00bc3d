package live.wallpaper.livewall.wallpaper.board.video.events;

/**
 * A rewarded ad paid out.
 */
public class RewardEvent {
}
