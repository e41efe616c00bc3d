/*
 * Runs VideoWallpaper's engine without a real surface and reads its private mediaPlayer field by
 * reflection, so renaming that field breaks these tests. The engine should loop the video path
 * stored in WallpaperPrefs, follow the sound setting and volume broadcasts, and pause when hidden.
 * It should load a new path when shown again, drop its player when the source cannot be read, and
 * play a raw resource when the stored path is empty.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import live.wallpaper.livewall.TestApp;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private static MediaPlayer player(WallpaperService.Engine engine) {
        return (MediaPlayer) TestApp.getField(engine, "mediaPlayer");
    }

    @Test
    public void theEnginePlaysTheStoredVideoOrTheDefaultAndFollowsVolumeAndVisibility() throws Exception {
        // Every data source prepares at once with a 1000 ms duration, so playback starts within
        // the surface callback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File video = new File(Files.createTempDirectory("wp").toFile(), "curr_wp");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        WallpaperPrefs.getInstance().setWallVideoPath(video.getPath());
        WallpaperPrefs.getInstance().setSoundOn(true);
        VideoWallpaper service = Robolectric.buildService(VideoWallpaper.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // onCreate comes before onSurfaceCreated, as on a device; playback is expected to start
        // from the surface callback.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        ShadowMediaPlayer played = shadowOf(player(engine));
        assertEquals(DataSource.toDataSource(video.getPath()), played.getDataSource());
        assertTrue(player(engine).isLooping() && player(engine).isPlaying());
        // Sound is on in the prefs, so the left volume is 1.
        assertEquals(1f, played.getLeftVolume(), 0);

        // The test expects action 257 to mute the player and action 258 to restore volume 1; idle
        // delivers each broadcast first.
        service.sendBroadcast(new Intent("live.wallpaper.livewall.videowallpager").putExtra("action", 257));
        TestApp.idle(0);
        assertEquals(0f, played.getLeftVolume(), 0);
        service.sendBroadcast(new Intent("live.wallpaper.livewall.videowallpager").putExtra("action", 258));
        TestApp.idle(0);
        assertEquals(1f, played.getLeftVolume(), 0);
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, played.getState());

        File next = new File(video.getParentFile(), "next");
        Files.write(next.toPath(), new byte[]{4});
        // With VideoWallpaper set as the current wallpaper, setLiveWallpaper records the new path,
        // and the engine switches to it on becoming visible.
        Activity activity = Robolectric.setupActivity(Activity.class);
        android.app.WallpaperManager.getInstance(activity).setWallpaperComponent(new ComponentName(activity, VideoWallpaper.class));
        new VideoWallpaper().setLiveWallpaper(activity, next.getPath());
        engine.onVisibilityChanged(true);
        assertEquals(DataSource.toDataSource(next.getPath()), played.getDataSource());
        assertTrue(player(engine).isPlaying());
        // From now on, setting this source throws IOException; after the error callback, the
        // engine must be left with no player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(next.getPath()), new IOException("unreadable"));
        played.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(player(engine));
        WallpaperPrefs.getInstance().setWallVideoPath(next.getPath());
        // A new engine whose stored path cannot be read also ends with no player once it becomes
        // visible.
        WallpaperService.Engine failed = Robolectric.buildService(VideoWallpaper.class).create().get().onCreateEngine();
        failed.onSurfaceCreated(failed.getSurfaceHolder());
        failed.onVisibilityChanged(true);
        assertNull(player(failed));

        // An empty stored path makes the engine play a raw resource instead, checked by its
        // resource id rather than a path.
        WallpaperPrefs.getInstance().setWallVideoPath("");
        VideoWallpaper fallback = Robolectric.buildService(VideoWallpaper.class).create().get();
        WallpaperService.Engine defaultEngine = fallback.onCreateEngine();
        defaultEngine.onSurfaceCreated(defaultEngine.getSurfaceHolder());
        assertTrue(player(defaultEngine).isPlaying());
        assertEquals(0x7f0e0001, shadowOf(player(defaultEngine)).getSourceResId());
    }
}
