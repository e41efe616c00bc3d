/*
 * Drives the wallpaper preview screen under Robolectric against a local stub HTTP server that
 * serves the catalogue and its video files. setUp fills the database from that catalogue, and each
 * test then opens PPreviewActivity with a url extra. The test waits until the download has set the
 * video path, clicks buttons and checks toasts, dialogs, started intents, WallpaperPrefs,
 * CoinManager and the database. These singletons and the billing stub's static sets outlive a
 * single test, so each test ends with TestApp.reset, and one test also unmarks its own purchase.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import stubserver.StubServer;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.alhazmy13.mediapicker.Video.VideoActivity;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import live.wallpaper.livewall.wallpaper.board.video.events.PurchaseEvent;

import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private StubServer server;
    /**
     * Every text the progress label takes, in order, so a test can check the first value and a
     * later value that includes the size.
     */
    private final List<String> progressTexts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The catalogue is fetched before any preview opens, so the database already holds the
        // catalogue's wallpapers when a url is looked up.
        server = new StubServer(0);
        TestApp.config("res_server", server.url("/catalogue.json"));
        TestApp.fetchCatalogue();
        // Every data source reports a 1000 ms duration and a preparation delay of 0, so shadow
        // players, including the one made in prepared, prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    private PPreviewActivity preview(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPreviewActivity.class).putExtra("url", server.url("/" + name + ".mp4"));
        ActivityController<PPreviewActivity> controller = Robolectric.buildActivity(PPreviewActivity.class, intent).create();
        ((TextView) controller.get().findViewById(R.id.preview_progress_str)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progressTexts.add(s.toString());
            }
        });
        controller.start().resume().visible();
        return controller.get();
    }

    private static VideoView video(PPreviewActivity activity) {
        return activity.findViewById(R.id.preview_video);
    }

    /** A player whose speed can be set, which Robolectric's player lacks. */
    static class Player extends MediaPlayer {
        /**
         * The speed starts at 1.0, so one speed-up is expected to read 1.1.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Override
        public PlaybackParams getPlaybackParams() {
            return params;
        }

        @Override
        public void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /** The video view's player, as it is handed over once the video is prepared. */
    private static MediaPlayer prepared(PPreviewActivity activity) throws Exception {
        MediaPlayer player = new Player();
        // Setting a source and calling prepare puts the shadow player into the prepared state
        // before the screen's listener gets it.
        player.setDataSource("prepared.mp4");
        player.prepare();
        // The shadowed VideoView never prepares a player itself, so the test calls the view's
        // OnPreparedListener by hand with this player.
        shadowOf(video(activity)).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private static void click(PPreviewActivity activity, int id) throws InterruptedException {
        // Sleeps before each click so clicks in one test are at least 400 ms apart in real time,
        // then idles the main looper so posted work runs.
        Thread.sleep(400);
        activity.findViewById(id).performClick();
        TestApp.idle(0);
    }

    @Test
    public void aCatalogueWallpaperDownloadsThenPlaysAndItsSpeedChanges() throws Exception {
        PPreviewActivity activity = preview("aurora");
        TestApp.waitFor(() -> shadowOf(video(activity)).getVideoPath() != null);
        // The first recorded progress text must be exactly "1%".
        assertEquals("1%", progressTexts.get(0));
        // (?s) lets "." match the newline, so this needs a percentage, a line break and then a
        // "Size: " line.
        assertTrue(progressTexts.stream().anyMatch(text -> text.matches("(?s)\\d+%\nSize: .*")));
        // The video plays from the file that ImageLoader's disk cache holds for the download url,
        // not from the url itself.
        assertEquals(ImageLoader.getInstance().getDiskCache().get(server.url("/aurora.mp4")).getPath(), shadowOf(video(activity)).getVideoPath());
        assertTrue(video(activity).isPlaying());

        MediaPlayer player = prepared(activity);
        assertTrue(player.isLooping());
        // Speed 1.0 plus one speed-up gives 1.1, shown as the "1.1x" toast and set on the player.
        click(activity, R.id.preview_speed_up);
        assertEquals("1.1x", ShadowToast.getTextOfLatestToast());
        assertEquals(1.1f, player.getPlaybackParams().getSpeed(), 0.001f);
        // At 3.0 a further speed-up shows the high-speed toast instead of a speed label; at 0.2 a
        // slow-down shows the low-speed toast.
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(3.0f));
        click(activity, R.id.preview_speed_up);
        assertEquals(activity.getString(R.string.high_speed_toast), ShadowToast.getTextOfLatestToast());
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(0.2f));
        click(activity, R.id.preview_slow_down);
        assertEquals(activity.getString(R.string.low_speed_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOrFailedDownloadsSaySo() {
        TestApp.setOnline(false);
        PPreviewActivity offline = preview("ocean");
        // While offline, opening a preview shows the no-network view and the network_failed toast.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.preview_no_network).getVisibility());
        assertEquals(offline.getString(R.string.network_failed), ShadowToast.getTextOfLatestToast());

        TestApp.setOnline(true);
        // Registers a wallpaper at /gone.mp4 in the database; opening its preview while online
        // must end in DownloadFailedDialog.
        Database.getInstance(offline).saveWallpapers(List.of(Wallpaper.builder().name("gone").url(server.url("/gone.mp4")).sku("").build()));
        preview("gone");
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadFailedDialog);
    }

    private Intent pickerIntent(PPreviewActivity activity) {
        // Applying finishes the preview, so the test waits for that before reading the next
        // started activity, which is the live-wallpaper picker.
        TestApp.waitFor(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void livePickerInstalled() {
        // Makes the CHANGE_LIVE_WALLPAPER intent resolve, so the screen finds a live-wallpaper
        // picker to start.
        TestApp.resolves(new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER"));
    }

    private PPreviewActivity downloaded(String name) {
        PPreviewActivity activity = preview(name);
        TestApp.waitFor(() -> shadowOf(video(activity)).getVideoPath() != null);
        return activity;
    }

    @Test
    public void applyingAFreeWallpaperCopiesItAndOpensThePicker() throws Exception {
        livePickerInstalled();
        PPreviewActivity activity = downloaded("aurora");
        click(activity, R.id.preview_apply_btn);
        Intent picker = pickerIntent(activity);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaper.class),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        // A first apply copies the cached video to files/curr_wp byte for byte, stores that path,
        // marks the apply as succeeded and starts the picker for VideoWallpaper.
        File copy = new File(activity.getFilesDir(), "curr_wp");
        assertEquals(copy.getPath(), WallpaperPrefs.getInstance().getWallVideoPath());
        assertEquals(ImageLoader.getInstance().getDiskCache().get(server.url("/aurora.mp4")).length(), copy.length());
        assertTrue(WallpaperPrefs.getInstance().isWallSucceeded());

        // VideoWallpaper is now the current wallpaper, and curr_wp is replaced by a directory, so
        // no file can be written at that path.
        WallpaperManager.getInstance(activity).setWallpaperComponent(new ComponentName(activity, VideoWallpaper.class));
        assertTrue(copy.delete() && copy.mkdir());
        PPreviewActivity again = downloaded("aurora");
        click(again, R.id.preview_apply_btn);
        // In this case the test expects ApplyingDialog, the cache file's own path stored as the
        // video path, and the screen finished after 1000 ms of looper time.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApplyingDialog);
        assertEquals(ImageLoader.getInstance().getDiskCache().get(server.url("/aurora.mp4")).getPath(), WallpaperPrefs.getInstance().getWallVideoPath());
        TestApp.idle(1000);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCoinLockedWallpaperIsUnlockedWithACoinOrAsksForCoins() throws Exception {
        PPreviewActivity activity = downloaded("ocean");
        click(activity, R.id.preview_apply_free_btn);
        // Confirming the unlock dialog must leave 2 coins, mark the wallpaper unlocked in the
        // database and go on to the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_confirm_btn).performClick();
        TestApp.idle(0);
        assertEquals(2, CoinManager.getInstance().getCoins());
        assertTrue(Database.getInstance(activity).getWallpaper(server.url("/ocean.mp4")).isUnlocked());
        assertNotNull(pickerIntent(activity));

        // With all coins spent and the wallpaper locked again, the same button must show
        // GetCoinDialog instead.
        CoinManager.getInstance().spendCoins(2);
        Database.getInstance(activity).setWallpaperUnlocked(server.url("/ocean.mp4"), false);
        PPreviewActivity poor = downloaded("ocean");
        click(poor, R.id.preview_apply_free_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetCoinDialog);
    }

    @Test
    public void aPaidWallpaperAsksBillingAndOwnedOnesApply() throws Exception {
        PPreviewActivity activity = downloaded("galaxy");
        // An unowned paid wallpaper labels its apply button with buy_btn_desc.
        assertEquals(activity.getString(R.string.buy_btn_desc), ((TextView) activity.findViewById(R.id.preview_apply_btn)).getText().toString());
        click(activity, R.id.preview_apply_btn);
        EventBus.getDefault().post(new PurchaseEvent(2, "galaxy_wallpaper"));
        // The billing stub reports error 3 when asked to buy an unowned product; the test expects
        // that error logged twice under the tag PPreview, from the click and from the posted
        // PurchaseEvent.
        assertEquals(2, ShadowLog.getLogsForTag("PPreview").stream().filter(l -> l.msg.equals("billing error: 3")).count());
        // With the billing service reported as unavailable, clicking buy shows the no_billing
        // toast.
        BillingProcessor.setServiceAvailableForTest(false);
        click(activity, R.id.preview_apply_btn);
        assertEquals(activity.getString(R.string.no_billing), ShadowToast.getTextOfLatestToast());

        // An owned product labels the button wallpaper_apply; ownership is cleared afterwards
        // because the stub's owned set is static and would carry into later tests.
        BillingProcessor.setOwnedForTest("galaxy_wallpaper", true);
        PPreviewActivity owned = downloaded("galaxy");
        assertEquals(activity.getString(R.string.wallpaper_apply), ((TextView) owned.findViewById(R.id.preview_apply_btn)).getText().toString());
        BillingProcessor.setOwnedForTest("galaxy_wallpaper", false);
    }

    @Test
    public void aCustomVideoFromThePickerPreviewsWithSoundAndApplies() throws Exception {
        livePickerInstalled();
        // Picking a local video starts the media picker's VideoActivity for result, and the
        // result's path makes the settings screen start a preview with is_custom set.
        ActivityController<ParallaxSettingActivity> settings = Robolectric.buildActivity(ParallaxSettingActivity.class).setup();
        settings.get().findViewById(R.id.setting_select_sd_video).performClick();
        Intent pick = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(List.of(new File("stubs/server/files/ocean.mp4").getAbsolutePath()));
        shadowOf(settings.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
        Intent custom = shadowOf(settings.get()).getNextStartedActivity();
        assertTrue(custom.getBooleanExtra("is_custom", false));

        PPreviewActivity activity = Robolectric.buildActivity(PPreviewActivity.class, custom).setup().get();
        // A custom video is not downloaded, so the picked file's path is played directly after a
        // short idle.
        TestApp.idle(200);
        assertEquals(paths.get(0), shadowOf(video(activity)).getVideoPath());
        prepared(activity);
        click(activity, R.id.preview_sound_btn);
        click(activity, R.id.preview_apply_btn);
        assertNotNull(pickerIntent(activity));
        // Sound is switched on before applying, and the stored path is the picked file itself,
        // with no copy to curr_wp.
        assertTrue(WallpaperPrefs.getInstance().isSoundOn());
        assertEquals(paths.get(0), WallpaperPrefs.getInstance().getWallVideoPath());
    }
}
