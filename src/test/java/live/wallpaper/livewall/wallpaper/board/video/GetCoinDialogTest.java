/*
 * Drives GetCoinDialog, which pays out coins for ads and a share and posts purchase events, with
 * the ad library, EventBus and remote config set up per test. An Events subscriber registered
 * before each test records the ad state and purchase events the dialog posts. The tests compare
 * those with CoinManager's balance and the dialog's count text. Video taps go through tapVideo, so
 * each tap lands outside the dialog's quick-tap window.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.IronSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.PurchaseEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.RewardEvent;

@RunWith(RobolectricTestRunner.class)
public class GetCoinDialogTest {

    private final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final Events events = new Events();

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(AdStateEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(PurchaseEvent event) {
            posted.add(event);
        }
    }

    @Before
    public void setUp() {
        // Registered before any dialog is built, so no event posted during the test is missed.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private GetCoinDialog show(int source) {
        GetCoinDialog dialog = new GetCoinDialog(activity, source);
        dialog.show();
        // Idles once after show, so anything show posted to the main looper has run before the
        // test reads views.
        TestApp.idle(0);
        return dialog;
    }

    /** A tap after the 500 ms that the dialog drops taps within. */
    private static void tapVideo(GetCoinDialog dialog) throws InterruptedException {
        // The wait is real time, so each call adds about half a second to the test.
        Thread.sleep(510);
        dialog.findViewById(R.id.coin_video_btn).performClick();
        TestApp.idle(0);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void videoButtonShowsARewardedAdAndEachRewardAddsACoin() throws Exception {
        GetCoinDialog dialog = show(1);
        // The count text shows the starting 3 coins as x3.
        assertEquals("x3", ((TextView) dialog.findViewById(R.id.dialog_coin_count_str)).getText().toString());
        // Once a rewarded video is loaded, a tap shows it, so the video is no longer available.
        // Each RewardEvent then adds one coin, taking the balance from 3 to 5. The text follows as
        // x5, and the subscriber receives two events.
        IronSource.init(activity, "key");
        IronSource.loadRewardedVideo();
        tapVideo(dialog);
        assertFalse(IronSource.isRewardedVideoAvailable());

        EventBus.getDefault().post(new RewardEvent());
        EventBus.getDefault().post(new RewardEvent());
        TestApp.idle(0);
        assertEquals(5, CoinManager.getInstance().getCoins());
        assertEquals(2, events.posted.size());
        assertEquals("x5", ((TextView) dialog.findViewById(R.id.dialog_coin_count_str)).getText().toString());
    }

    @Test
    public void withoutAnAdOfflineSaysSoAndAnInterstitialPaysWhenAllowed() throws Exception {
        GetCoinDialog dialog = show(1);
        // With no ad loaded and the device offline, a tap shows the network_failed toast.
        TestApp.setOnline(false);
        tapVideo(dialog);
        assertEquals(activity.getString(R.string.network_failed), toast());

        TestApp.setOnline(true);
        // Online with only an interstitial loaded, a tap shows the interstitial and pays one coin,
        // taking the balance from 3 to 4.
        IronSource.init(activity, "key");
        IronSource.loadInterstitial();
        tapVideo(dialog);
        assertFalse(IronSource.isInterstitialReady());
        assertEquals(4, CoinManager.getInstance().getCoins());
    }

    @Test
    public void freeCoinAfterEnoughTapsQuickTapsDroppedAndDailyLimits() throws Exception {
        // This config turns off is_inter_as_reward, sets just_add_coin_cli_times to 2 and allows
        // one free coin and two requests a day. With no ad loaded, the first slow tap says
        // preparing. An immediate tap is dropped and shows no toast. The next slow tap adds one
        // coin, taking the balance from 3 to 4.
        TestApp.config("is_inter_as_reward", false, "just_add_coin_cli_times", 2, "just_add_coin_day_limit", 1,
                "reward_ad_day_times_limit", 2);
        CoinManager.getInstance().resetDailyIfNewDay();
        GetCoinDialog dialog = show(1);
        tapVideo(dialog);
        assertEquals(activity.getString(R.string.preparing_video), toast());
        ShadowToast.reset();
        dialog.findViewById(R.id.coin_video_btn).performClick();
        assertNull(ShadowToast.getLatestToast());
        tapVideo(dialog);
        assertEquals(activity.getString(R.string.one_coin_added), toast());
        assertEquals(4, CoinManager.getInstance().getCoins());

        // With the free coin used, the next tap says no_video. After one more request is counted
        // by hand, a tap still says no_video and the balance stays at 4.
        tapVideo(dialog);
        assertEquals(activity.getString(R.string.no_video), toast());
        CoinManager.getInstance().incrementTodayReqTimes();
        ShadowToast.reset();
        tapVideo(dialog);
        assertEquals(activity.getString(R.string.no_video), toast());
        assertEquals(4, CoinManager.getInstance().getCoins());
    }

    @Test
    public void buyAndProPostPurchaseEventsForTheirSource() {
        // The buy button, in a dialog built with source 2, posts a ten_coins event of type 2. The
        // pro button, in a dialog built with source 1, posts premium with type 1. Both dialogs
        // close.
        GetCoinDialog buy = show(2);
        buy.findViewById(R.id.coin_buy_btn).performClick();
        GetCoinDialog pro = show(1);
        pro.findViewById(R.id.coin_pro_btn).performClick();
        assertFalse(buy.isShowing() || pro.isShowing());
        PurchaseEvent first = (PurchaseEvent) events.posted.get(0);
        PurchaseEvent second = (PurchaseEvent) events.posted.get(1);
        assertEquals(2, first.type);
        assertEquals("ten_coins", first.productId);
        assertEquals(1, second.type);
        assertEquals("premium", second.productId);
    }

    @Test
    public void shareButtonShowsUntilSharedAndOpensShareDialog() {
        GetCoinDialog dialog = show(1);
        // The share button is visible until the coin manager records a share, and tapping it opens
        // ShareDialog. It is also hidden while show_reward_share_btn is false.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.coin_share_btn).getVisibility());
        dialog.findViewById(R.id.coin_share_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        CoinManager.getInstance().setShared(true);
        assertEquals(View.GONE, show(1).findViewById(R.id.coin_share_btn).getVisibility());
        CoinManager.getInstance().setShared(false);
        TestApp.config("show_reward_share_btn", false);
        assertEquals(View.GONE, show(1).findViewById(R.id.coin_share_btn).getVisibility());
    }
}
