/*
 * Holds the app's wallpaper and rating settings in the private SharedPreferences file wall_conf
 * behind a process-wide singleton. init must run before getInstance, which otherwise throws. Some
 * values are loaded into fields once in the constructor and written through by their setters, so
 * their getters return the field; others are read from preferences on every call. The click
 * counter lives in memory only.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import live.wallpaper.livewall.wallpaper.board.lockscreen.LockerSettings;

public class WallpaperPrefs {
    public static final String TAG = "WallpaperPrefs";
    public static WallpaperPrefs instance;
    private SharedPreferences prefs;
    /**
     * Cached copies of stored values: loaded in the constructor and kept in step by their setters,
     * so writes made directly through getPrefs are not seen by these getters.
     */
    private boolean premiumUser;
    private boolean wallSucceeded;
    private float videoSpeed;
    private boolean soundOn = false;
    private boolean keyIconClicked;
    /**
     * Never persisted; starts at zero in each process and is changed only by increaseClickCount
     * and resetClickCount.
     */
    private int clickCount = 0;
    private boolean rateClicked;
    private int banTimes;
    private int preBanTimes;

    private WallpaperPrefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; the defaults below apply on first run, e.g.
        // playback speed 1.0 and sound off.
        this.prefs = context.getSharedPreferences("wall_conf", Context.MODE_PRIVATE);
        this.premiumUser = prefs.getBoolean("puser", false);
        this.soundOn = prefs.getBoolean("sound_on", false);
        this.wallSucceeded = prefs.getBoolean("set_wall_succ", false);
        this.banTimes = prefs.getInt("set_ban_ec_times", 0);
        this.rateClicked = prefs.getBoolean("set_rate_cli", false);

        this.preBanTimes = prefs.getInt("pre_ban_ec_times", 0);

        prefs.getInt("main_ban_ec_times", 0);
        prefs.getBoolean("rate_reword", false);

        prefs.getInt("free_apply_times", 0);
        keyIconClicked = prefs.getBoolean("key_icon_cli", false);

        videoSpeed = prefs.getFloat("video_speed", 1.0f);
    }

    /**
     * Only the first call builds the instance; later calls are ignored even with another context.
     * The application context is stored so the singleton does not hold an Activity.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new WallpaperPrefs(context.getApplicationContext());
        }
    }

    /**
     * Throws a RuntimeException instead of returning null when init has not run, so a missing init
     * fails at the first access.
     */
    public static WallpaperPrefs getInstance() {
        if (instance == null) {
            Log.e(TAG, "init first!");
            throw new RuntimeException("WallpaperPrefs should init first!");
        }
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    ///////////////////////////////////////////////////////////////
    //////////////////////   setter area   ////////////////////////
    //////////////////////////////////////////////////////////////


    public void markSuperRateClicked() {
        // apply() queues the disk write and returns at once, while the new value is visible to
        // later reads through these preferences straight away.
        prefs.edit().putBoolean("super_rate_clicked", true).apply();
    }

    public void setSuperRatePopTime(int time) {
        prefs.edit().putInt("super_rate_pop_time", time).apply();
    }

    public void setRateClicked(boolean rateClicked) {
        // The field is updated together with the write, so isRateClicked reflects the change
        // before apply finishes.
        this.rateClicked = rateClicked;
        prefs.edit().putBoolean("set_rate_cli", rateClicked).apply();
    }

    /**
     * Stored as a plain count; RateDialog increments it by reading getRatePopTime and writing back
     * the value plus one.
     */
    public void setRatePopTime(int time) {
        prefs.edit().putInt("rate_pop_time", time).apply();
    }

    public void setVideoSpeed(float videoSpeed) {
        this.videoSpeed = videoSpeed;
        prefs.edit().putFloat("video_speed", videoSpeed).apply();
    }

    public void setKeyIconClicked(boolean keyIconClicked) {
        this.keyIconClicked = keyIconClicked;
        prefs.edit().putBoolean("key_icon_cli", keyIconClicked).apply();
    }

    public void setWallVideoPath(String wallVideoPath) {
        prefs.edit().putString("wall_v_path", wallVideoPath).apply();
    }

    public void setNewRatePopTime(int time) {
        prefs.edit().putInt("new_rate_pop_time", time).apply();
    }

    public void setBanTimes(int banTimes) {
        this.banTimes = banTimes;
        prefs.edit().putInt("set_ban_ec_times", banTimes).apply();
    }

    public void setPreBanTimes(int preBanTimes) {
        this.preBanTimes = preBanTimes;
        prefs.edit().putInt("pre_ban_ec_times", preBanTimes).apply();
    }

    /**
     * Also pushed to LockerSettings, so ad behaviour follows the new premium state in the same call.
     */
    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
        prefs.edit().putBoolean("puser", premiumUser).apply();
        LockerSettings.getInstance().setPremiumUser(premiumUser);
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        prefs.edit().putBoolean("sound_on", soundOn).apply();
    }

    public void setLastSuperRatePopTime(long lastSuperRatePopTime) {
        prefs.edit().putLong("last_super_rate_pop_time", lastSuperRatePopTime).apply();
    }

    public void setWallSucceeded(boolean wallSucceeded) {
        this.wallSucceeded = wallSucceeded;
        prefs.edit().putBoolean("set_wall_succ", wallSucceeded).apply();
    }

    public void setOpenTimes(int openTimes) {
        prefs.edit().putInt("open_times", openTimes).apply();
    }

    ///////////////////////////////////////////////////////////////
    //////////////////////   getter area   ////////////////////////
    //////////////////////////////////////////////////////////////

    public boolean isRateClicked() {
        return rateClicked;
    }

    public String getWallVideoPath() {
        return prefs.getString("wall_v_path", "");
    }

    public boolean isSuperRateClicked() {
        return prefs.getBoolean("super_rate_clicked", false);
    }

    /**
     * These getters read straight from preferences, returning 0 when the key was never written.
     */
    public int getNewRatePopTime() {
        return prefs.getInt("new_rate_pop_time", 0);
    }

    public int getRatePopTime() {
        return prefs.getInt("rate_pop_time", 0);
    }

    public int getSuperRatePopTime() {
        return prefs.getInt("super_rate_pop_time", 0);
    }

    public float getVideoSpeed() {
        return videoSpeed;
    }

    public int getBanTimes() {
        return banTimes;
    }

    public int getPreBanTimes() {
        return preBanTimes;
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void increaseClickCount() {
        clickCount++;
    }

    public void resetClickCount() {
        clickCount = 0;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public long getLastSuperRatePopTime() {
        // Returns 0 when no super rate pop time has been stored.
        return prefs.getLong("last_super_rate_pop_time", 0L);
    }

    public boolean isKeyIconClicked() {
        return keyIconClicked;
    }

    public boolean isWallSucceeded() {
        return wallSucceeded;
    }

    public int getOpenTimes() {
        return prefs.getInt("open_times", 0);
    }
}
