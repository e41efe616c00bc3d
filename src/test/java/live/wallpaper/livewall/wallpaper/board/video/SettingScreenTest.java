/*
 * Opens ParallaxSettingActivity and checks which rows show under the config flags and
 * WallpaperPrefs, what each button starts or shows, cache cleaning, and the locker toggle. Every
 * check goes through click, which spaces clicks out, runs posted work and returns the next started
 * activity or null.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import live.wallpaper.livewall.wallpaper.board.lockscreen.LockerSettings;
import live.wallpaper.livewall.wallpaper.board.lockscreen.TurnOffDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private ParallaxSettingActivity open() {
        return Robolectric.buildActivity(ParallaxSettingActivity.class).setup().get();
    }

    private static Intent click(ParallaxSettingActivity activity, int id) throws InterruptedException {
        // Sleeps 510 ms before the click so that clicks in a row are spaced apart in real time.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        TestApp.idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsShowAsTheFlagsSayAndOpenTheirTargets() throws Exception {
        ParallaxSettingActivity plain = open();
        // With no successful apply stored yet, the rate row and the locker row are both hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.setting_rate_us_btn).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.setting_set_locker_item).getVisibility());
        // Flags are passed as name and value pairs; with more and share turned off, feedback still
        // shows.
        TestApp.config("show_more_btn", false, "show_share_btn", false);
        ParallaxSettingActivity hidden = open();
        assertEquals(View.GONE, hidden.findViewById(R.id.setting_more_btn).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.setting_share_btn).getVisibility());
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.setting_feedback_btn).getVisibility());

        // A resolvable live-wallpaper picker plus a stored successful apply make the rate row
        // visible.
        TestApp.resolves(new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER"));
        WallpaperPrefs.getInstance().setWallSucceeded(true);
        ParallaxSettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_rate_us_btn).getVisibility());
        click(activity, R.id.setting_rate_us_btn);
        // Without jump_rate_page, rating shows RateDialog; with it, rating opens the store page
        // for this package.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        TestApp.config("jump_rate_page", true);
        assertEquals("market://details?id=" + activity.getPackageName(), click(activity, R.id.setting_rate_us_btn).getDataString());
        // After that jump, a newly opened screen hides the rate row again.
        assertEquals(View.GONE, open().findViewById(R.id.setting_rate_us_btn).getVisibility());

        assertEquals(Intent.ACTION_CHOOSER, click(activity, R.id.setting_share_btn).getAction());
        assertEquals("https://example.com/terms", click(activity, R.id.setting_terms_btn).getDataString());
        assertEquals("https://example.com/privacy", click(activity, R.id.setting_privacy_btn).getDataString());
        click(activity, R.id.setting_feedback_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertEquals("com.android.vending", click(activity, R.id.setting_more_btn).getPackage());
        // From here, Robolectric throws ActivityNotFoundException for any intent that nothing
        // resolves, so the store-app intent of the more button fails and the test expects the
        // resolvable web search url instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestApp.resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=live%20wallpaper")));
        assertEquals("https://play.google.com/store/search?q=live%20wallpaper", click(activity, R.id.setting_more_btn).getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLockerRowTurnsTheLockerOnAndOffAndTheCacheIsCleaned() throws Exception {
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "video");
        // 2076672 bytes is about 1.98 × 1024 × 1024, so the label shows it rounded to one decimal
        // as 2.0 MB.
        Files.write(cached.toPath(), new byte[2076672]);
        WallpaperPrefs.getInstance().setWallSucceeded(true);
        ParallaxSettingActivity activity = open();
        assertEquals(" (2.0 MB)", ((TextView) activity.findViewById(R.id.setting_clean_cache_des)).getText().toString());
        // Cleaning deletes the cached file and resets the label to 0.0 MB.
        click(activity, R.id.setting_clean_btn);
        assertEquals(" (0.0 MB)", ((TextView) activity.findViewById(R.id.setting_clean_cache_des)).getText().toString());
        assertTrue(!cached.exists());

        // The locker row shows here because a successful apply is stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_set_locker_item).getVisibility());
        click(activity, R.id.setting_set_locker_btn);
        assertTrue(LockerSettings.getInstance().isLockerEnabled());
        // A second click only opens TurnOffDialog; the locker stays on until the dialog is
        // confirmed.
        click(activity, R.id.setting_set_locker_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TurnOffDialog);
        assertTrue(LockerSettings.getInstance().isLockerEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_off_confirm_btn).performClick();
        assertTrue(!LockerSettings.getInstance().isLockerEnabled());

        // With direct_close_lock set, the second click turns the locker off with no confirmation
        // step.
        TestApp.config("direct_close_lock", true);
        click(activity, R.id.setting_set_locker_btn);
        click(activity, R.id.setting_set_locker_btn);
        assertTrue(!LockerSettings.getInstance().isLockerEnabled());
    }
}
