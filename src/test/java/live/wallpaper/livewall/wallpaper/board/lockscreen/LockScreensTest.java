/*
 * Drives the lock and charging screens end to end under Robolectric. Broadcasts sent to the
 * application decide which activity starts. Each test then builds that activity from the started
 * intent, feeds it battery broadcasts and touch events, and reads back its views. The
 * LockerSettings and WallpaperPrefs singletons carry the switches from step to step. The first
 * test expects that, with no setting changed, only the charging screen is on. The helpers wrap
 * sending, idling and reading, so each test reads as a sequence of user-visible steps.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Called after every test, since these tests change shared singletons such as
        // LockerSettings and WallpaperPrefs as well as remote config.
        TestApp.reset();
    }

    /** The screen that this broadcast starts, or null. */
    private Intent started(String action) {
        // Broadcast delivery is posted to the main looper, so the idle is needed before a started
        // intent can appear. getNextStartedActivity also removes the intent from the queue, so
        // each call sees only starts made since the previous call.
        app.sendBroadcast(new Intent(action));
        TestApp.idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    private void battery(int level, int status, int health, int temperature) {
        // The scale is fixed at 100, so the level is also the percent: 42 reads as 42%. The
        // temperature is in tenths of a degree, as BatteryManager reports it, so 371 shows as 37.1
        // °C.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        TestApp.idle(0);
    }

    private static void swipe(Activity activity, float distance) {
        // Down, move and up share one timestamp and start at (10, 10). Only y changes, so the
        // gesture is a straight downward drag of distance pixels.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenGoingOffOrPowerConnectingStartsTheScreensThatAreOn() {
        // With no setting changed, screen off starts nothing and power connected starts the
        // charging screen. After turning the locker on and charging off, screen off starts the
        // lock screen and power connected starts nothing.
        assertNull(started(Intent.ACTION_SCREEN_OFF));
        assertEquals(ChargingActivity.class.getName(), started(Intent.ACTION_POWER_CONNECTED).getComponent().getClassName());
        LockerSettings.getInstance().setLockerEnabled(true);
        LockerSettings.getInstance().setChargingEnabled(false);
        assertEquals(LockerActivity2.class.getName(), started(Intent.ACTION_SCREEN_OFF).getComponent().getClassName());
        assertNull(started(Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void theLockScreenPlaysTheVideoShowsTheBatteryAndClosesBySwipeOrTurnOff() {
        LockerSettings.getInstance().setLockerEnabled(true);
        // The activity is built from the intent that the broadcast started, so it is launched as
        // the receiver would launch it.
        LockerActivity2 locker = Robolectric.buildActivity(LockerActivity2.class, started(Intent.ACTION_SCREEN_OFF)).setup().get();
        // With no wallpaper path saved, the video view plays a raw resource of this app package
        // rather than a file path.
        assertEquals("android.resource://" + app.getPackageName() + "/2131623937",
                shadowOf((android.widget.VideoView) locker.findViewById(R.id.c_locker_video_view)).getVideoURIString());
        // A charging broadcast at 42 of 100 fills the percent text and sets the battery icon's
        // private charging flag, which is read here by reflection.
        battery(42, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 300);
        TestApp.idle(0);
        assertEquals("42%", text(locker, R.id.c_locker_battery_str));
        assertEquals(true, TestApp.getField(locker.findViewById(R.id.c_locker_battery_icon), "charging"));
        // With the config left as it is, the lock screen's ad cover stays hidden.
        assertEquals(View.GONE, locker.findViewById(R.id.c_ad_cover).getVisibility());

        // Distances are given in dp and multiplied by density, so the expected outcomes hold at
        // any screen density. A 45 dp drag leaves the top layer at half alpha. About 1 s of idling
        // brings it back to nearly 1 without closing the screen. A 95 dp drag finishes the
        // activity.
        float dp = locker.getResources().getDisplayMetrics().density;
        swipe(locker, 45 * dp);
        assertEquals(0.5f, locker.findViewById(R.id.c_top_layer).getAlpha(), 0.01f);
        TestApp.idle(1000);
        assertEquals(0.995f, locker.findViewById(R.id.c_top_layer).getAlpha(), 0.01f);
        assertFalse(locker.isFinishing());
        swipe(locker, 95 * dp);
        assertTrue(locker.isFinishing());

        // Once a wallpaper path is saved, a new lock screen plays that file path instead of the
        // resource.
        WallpaperPrefs.getInstance().setWallVideoPath("stubs/server/files/aurora.mp4");
        LockerActivity2 again = Robolectric.buildActivity(LockerActivity2.class, started(Intent.ACTION_SCREEN_OFF)).setup().get();
        assertEquals("stubs/server/files/aurora.mp4", shadowOf((android.widget.VideoView) again.findViewById(R.id.c_locker_video_view)).getVideoPath());
        // The settings button opens the turn-off dialog. Confirming it clears the locker switch
        // and finishes this screen.
        again.findViewById(R.id.c_lock_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_off_confirm_btn).performClick();
        assertFalse(LockerSettings.getInstance().isLockerEnabled());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theChargingScreenShowsTheBatteryAndTurnsItselfOff() {
        // 90 × 60 000 = 5 400 000 ms remaining, which the screen later shows as 1h 30m.
        shadowOf((BatteryManager) app.getSystemService(BatteryManager.class)).setChargeTimeRemaining(90 * 60000L);
        ChargingActivity charging = Robolectric.buildActivity(ChargingActivity.class, started(Intent.ACTION_POWER_CONNECTED)).setup().get();
        // Nothing resolves the power usage summary intent here, so the usage link stays hidden.
        // The last test makes that intent resolve.
        assertEquals(View.GONE, charging.findViewById(R.id.chag_view_use_detail).getVisibility());
        // Level 60 gives the text "60" and a wave level of 0.6. Overheat health maps to its own
        // string, and 371 tenths gives 37.1 °C.
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT, 371);
        assertEquals("60", text(charging, R.id.chag_locker_battery_str));
        assertEquals("1h 30m until full", text(charging, R.id.chag_remain_time));
        assertEquals(charging.getString(R.string.health_overheat), text(charging, R.id.chag_battery_health));
        assertEquals("37.1 \u00B0C", text(charging, R.id.chag_battery_temperature));
        assertEquals(0.6f, (float) TestApp.getField(charging.findViewById(R.id.chag_bg_wave), "level"), 0.001f);
        // A discharging status and then a full status switch the remaining-time line to the
        // not-charging and fully-charged strings. The full status also shows the full background.
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 300);
        assertEquals(charging.getString(R.string.status_not_charging), text(charging, R.id.chag_remain_time));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD, 300);
        assertEquals(charging.getString(R.string.status_fully_charged), text(charging, R.id.chag_remain_time));
        assertEquals(View.VISIBLE, charging.findViewById(R.id.chag_full_bg).getVisibility());

        // On this screen, turning off takes three clicks: the settings button, then the turn-off
        // button, then the confirm button in the dialog.
        charging.findViewById(R.id.chag_lock_setting).performClick();
        charging.findViewById(R.id.chag_turn_off_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_off_confirm_btn).performClick();
        assertFalse(LockerSettings.getInstance().isChargingEnabled());
        assertTrue(charging.isFinishing());
    }

    @Test
    public void theUsageLinkAndTheAdCoverShowWhenTheyMay() {
        // The usage summary intent is made resolvable and chag_gg_djl is set to 0 before the
        // screen is built. That makes both the usage link and the ad cover visible, and tapping
        // the cover finishes the screen.
        TestApp.resolves(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        TestApp.config("chag_gg_djl", 0);
        ChargingActivity charging = Robolectric.buildActivity(ChargingActivity.class, started(Intent.ACTION_POWER_CONNECTED)).setup().get();
        assertEquals(View.VISIBLE, charging.findViewById(R.id.chag_view_use_detail).getVisibility());
        assertEquals(View.VISIBLE, charging.findViewById(R.id.chag_ad_cover).getVisibility());
        charging.findViewById(R.id.chag_ad_cover).performClick();
        assertTrue(charging.isFinishing());
    }
}
