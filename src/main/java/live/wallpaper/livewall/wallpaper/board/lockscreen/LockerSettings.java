/*
 * Singleton over one SharedPreferences file that holds the locker and charging switches, a premium
 * flag and two counters. Setters write with apply, so a later read in this process sees the new
 * value while the disk write finishes in the background.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's and the charging screen's state, in the private "locker_settings"
 * preferences. The locker starts off and the charging screen on. init() must run before
 * getInstance().
 */
public class LockerSettings {

    private static LockerSettings instance;
    private final SharedPreferences prefs;

    private LockerSettings(Context context) {
        prefs = context.getSharedPreferences("locker_settings", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; later calls keep it, whatever context they pass.
     * The application context is stored, so no activity is held.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LockerSettings(context.getApplicationContext());
        }
    }

    public static LockerSettings getInstance() {
        if (instance == null) {
            throw new RuntimeException("init LockerSettings first");
        }
        return instance;
    }

    public boolean isLockerEnabled() {
        return prefs.getBoolean("locker_enabled", false);
    }

    public void setLockerEnabled(boolean enabled) {
        prefs.edit().putBoolean("locker_enabled", enabled).apply();
    }

    public boolean isChargingEnabled() {
        return prefs.getBoolean("charging_enabled", true);
    }

    public void setChargingEnabled(boolean enabled) {
        prefs.edit().putBoolean("charging_enabled", enabled).apply();
    }

    public void setPremiumUser(boolean premiumUser) {
        prefs.edit().putBoolean("premium_user", premiumUser).apply();
    }

    public void recordChargingShown() {
        // Increments the stored count, which starts at 0, so the first call stores 1.
        prefs.edit().putInt("charging_shown", prefs.getInt("charging_shown", 0) + 1).apply();
    }

    public void recordAdClosed() {
        prefs.edit().putInt("ad_closed", prefs.getInt("ad_closed", 0) + 1).apply();
    }

    /** The state for the event log, e.g. "locker=false,charging=true,shown=2,adClosed=0". */
    public String getStatus() {
        return "locker=" + isLockerEnabled() + ",charging=" + isChargingEnabled()
                + ",shown=" + prefs.getInt("charging_shown", 0) + ",adClosed=" + prefs.getInt("ad_closed", 0);
    }
}
