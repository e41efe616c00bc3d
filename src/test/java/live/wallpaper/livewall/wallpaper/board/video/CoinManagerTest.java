/*
 * Checks the coin balance and the daily counters that CoinManager keeps in shared preferences, and
 * the task that consumes a purchase. TestApp.restart sits between writing and reading, so the
 * balance checked is what survives that restart. Remote config supplies the daily limits.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import live.wallpaper.livewall.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CoinManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void newInstallStartsWithThreeCoinsAndKeepsWhatIsAddedAndSpent() {
        CoinManager coins = CoinManager.getInstance();
        // A fresh install starts at 3. Adding 5 and spending 2 gives 6, and that total is still
        // there after the restart.
        assertEquals(3, coins.getCoins());
        coins.addCoins(5);
        coins.spendCoins(2);

        TestApp.restart();
        assertEquals(6, CoinManager.getInstance().getCoins());
    }

    @Test
    public void installOlderThanADayStartsWithNoCoins() {
        // Moving the first install time back two days (2 × 86 400 000 ms) and clearing the cm_sp
        // file makes the manager start at 0 instead of 3.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 2 * 86400000L;
        app.getSharedPreferences("cm_sp", 0).edit().clear().commit();

        TestApp.restart();
        assertEquals(0, CoinManager.getInstance().getCoins());
    }

    @Test
    public void dailyLimitsComeFromRemoteConfigAndResetOnANewDay() {
        // Remote config sets the request limit to 2 and the free coin limit to 1. Two request
        // increments reach the first limit, and one free coin reaches the second.
        TestApp.config("reward_ad_day_times_limit", 2, "just_add_coin_day_limit", 1);
        CoinManager coins = CoinManager.getInstance();
        assertFalse(coins.resetDailyIfNewDay());

        coins.incrementTodayReqTimes();
        assertFalse(coins.isReqTimesLimitReached());
        coins.incrementTodayReqTimes();
        assertTrue(coins.isReqTimesLimitReached());
        assertFalse(coins.isFreeCoinLimitReached());
        coins.incrementTodayFreeCoin();
        assertTrue(coins.isFreeCoinLimitReached());
        assertTrue(coins.resetDailyIfNewDay());

        // The test writes today's day number minus one, where the day number is millis / 86 400
        // 000, through the private prefs field. The next call then returns false and both limits
        // read as not reached. resetDailyIfNewDay returned false on a fresh day and true after the
        // counters were used on the same day.
        long today = System.currentTimeMillis() / 86400000L;
        ((SharedPreferences) TestApp.getField(coins, "prefs")).edit().putLong("last_day_tag", today - 1).commit();
        assertFalse(coins.resetDailyIfNewDay());
        assertFalse(coins.isReqTimesLimitReached());
        assertFalse(coins.isFreeCoinLimitReached());
    }

    @Test
    public void consumingAPurchaseReachesBillingThatAnswersUnpaid() {
        // The task runs on Runnable::run, so its work happens on the test thread and the log line
        // exists right after the call. While ten_coins is not owned, consuming it logs the failure
        // line. After ten_coins is marked owned, consuming it logs success and the item no longer
        // counts as purchased.
        BillingProcessor billing = new BillingProcessor(app, "", null);
        new ConsumePurchaseTask(billing, "ten_coins").executeOnExecutor(Runnable::run);
        assertEquals("consumePurchase Fail", ShadowLog.getLogsForTag("Billing").get(0).msg);

        BillingProcessor.setOwnedForTest("ten_coins", true);
        new ConsumePurchaseTask(billing, "ten_coins").executeOnExecutor(Runnable::run);
        assertEquals("consumePurchase succ", ShadowLog.getLogsForTag("Billing").get(1).msg);
        assertFalse(billing.isPurchased("ten_coins"));
    }
}
