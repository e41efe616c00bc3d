/*
 * Keeps the user's coin balance and daily reward counters in encrypted shared preferences behind a
 * process-wide singleton. init must be called with a Context before getInstance, which otherwise
 * throws. The balance is read into memory once at construction. Each add or spend updates that
 * field and writes it through. On first run the stored balance is seeded from the install age.
 * resetDailyIfNewDay clears the daily request and free-coin counters when the day number changes,
 * and the two limit checks compare those counters with Firebase Remote Config values.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.securepreferences.SecurePreferences;

public class CoinManager {

    private static CoinManager instance;
    private Context appContext;
    private SharedPreferences prefs;
    private int coins;
    private boolean shared;
    private boolean rewardPending = false;
    private String pendingToken;

    private CoinManager(Context context) {
        appContext = context;
        prefs = new SecurePreferences(appContext, "the_spf", "cm_sp");

        // Seeding uses commit so the value is on disk before it is read back just below.
        if (!prefs.contains("coin_count")) {
            prefs.edit().putInt("coin_count", computeInitialCoins()).commit();
        }

        // A read failure from the encrypted store falls back to 3 coins and is logged instead of
        // crashing construction.
        try {
            coins = prefs.getInt("coin_count", 3);
        } catch (Exception e) {
            coins = 3;
            AdEvents.logEvent("SecureSPGetIntFail");
        }

        prefs.getBoolean("rated", false);

        shared = prefs.getBoolean("shared", false);
    }

    private int computeInitialCoins() {
        try {
            long firstInstallTime = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
            // Installs older than one day (86400000 ms) get 0 coins, unless firstInstallTime is
            // not positive, which gives 3. Within the first day, or if the package lookup throws,
            // control falls through to the final return of 3.
            if (System.currentTimeMillis() - firstInstallTime > 86400000) {

                if (firstInstallTime > 0) {
                    AdEvents.logCoinEvent("zero_coin");
                    return 0;
                } else {
                    AdEvents.logCoinEvent("err1");
                    return 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEvents.logCoinEvent("err2");
        return 3;
    }

    public static CoinManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("init CoinManager first");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // activity.
            instance = new CoinManager(context.getApplicationContext());
        }
    }


    public void addCoins(int coin) {
        coins += coin;
        prefs.edit().putInt("coin_count", coins).apply();
    }

    public boolean resetDailyIfNewDay() {
        long oneDay = 24 * 3600 * 1000;
        // Day number counted in whole days since the epoch in UTC, so rollover happens at UTC
        // midnight. For example, 172,800,000 ms gives day 2.
        int res = (int) (System.currentTimeMillis() / oneDay);
        long lastDayTag;
        try {
            lastDayTag = prefs.getLong("last_day_tag", 0);
        } catch (Exception e) {
            // If the stored tag cannot be read, it is overwritten with today's number and the
            // counters are left unchanged.
            prefs.edit().putLong("last_day_tag", res).apply();
            AdEvents.logEvent("CoinManager117");
            return true;
        }

        // Returns false right after resetting on a new day, and true when the day is unchanged.
        if (res != lastDayTag) {
            prefs.edit().putLong("last_day_tag", res).apply();
            //reset counts
            prefs.edit().putInt("today_req_times", 0).apply();
            prefs.edit().putInt("today_free_coin", 0).apply();
            return false;
        } else {
            return true;
        }
    }

    public boolean isReqTimesLimitReached() {
        int today_req_times = prefs.getInt("today_req_times", 0);
        // The limit is read from Remote Config on every call. If the key yields 0, every check
        // reports the limit as reached.
        if (today_req_times >= (int) FirebaseRemoteConfig.getInstance().getLong("reward_ad_day_times_limit")) {
            return true;
        }
        return false;
    }

    public void incrementTodayReqTimes() {
        int today_req_times = prefs.getInt("today_req_times", 0);
        prefs.edit().putInt("today_req_times", ++today_req_times).apply();
    }

    /**
     * The pending reward flag and token are kept only in memory and are lost when the process
     * ends.
     */
    public void setRewardPending(boolean isPending) {
        rewardPending = isPending;
    }

    public void setPendingToken(String pendingToken) {
        this.pendingToken = pendingToken;
    }

    public boolean isShared() {
        return shared;
    }

    public int getCoins() {
        return coins;
    }

    public void setShared(boolean newStatus) {
        shared = newStatus;
        prefs.edit().putBoolean("shared", newStatus).apply();
    }

    public void spendCoins(int coin) {
        // The balance is not checked here, so callers decide whether the spend is allowed.
        coins -= coin;
        prefs.edit().putInt("coin_count", coins).apply();
    }

    public String getPendingToken() {
        return pendingToken;
    }

    public boolean isRewardPending() {
        return rewardPending;
    }

    public boolean isFreeCoinLimitReached() {
        int freeCoinCount = prefs.getInt("today_free_coin", 0);
        if (freeCoinCount >= (int) FirebaseRemoteConfig.getInstance().getLong("just_add_coin_day_limit")) {
            return true;
        }
        return false;
    }

    public void incrementTodayFreeCoin() {
        int freeCoinCount = prefs.getInt("today_free_coin", 0);
        prefs.edit().putInt("today_free_coin", ++freeCoinCount).apply();
    }
}
