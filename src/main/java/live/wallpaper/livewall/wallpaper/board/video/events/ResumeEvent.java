package live.wallpaper.livewall.wallpaper.board.video.events;

/**
 * A screen came back to the front.
 */
public class ResumeEvent {
}
