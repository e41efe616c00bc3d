/*
 * A singleton over one private SharedPreferences file. Each getter supplies its default inline.
 * Setters use apply(), so the new value is visible to reads at once, while the write to disk
 * happens in the background.
 */
package wallboard.core.app.base.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings and install state, in the private "app_prefs" preferences.
 */
public class AppPrefs {

    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance(Context context) {
        // Keeps only the application context, which lives as long as the process.
        if (instance == null) instance = new AppPrefs(context.getApplicationContext());
        return instance;
    }

    public boolean isFirstRun() {
        // true until setFirstRun(false) is called, which BackupCallback does after any licence
        // answer.
        return prefs.getBoolean("first_run", true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean("first_run", firstRun).apply();
    }

    public boolean isLicensed() {
        // false until a check stores true.
        return prefs.getBoolean("licensed", false);
    }

    public void setLicensed(boolean licensed) {
        prefs.edit().putBoolean("licensed", licensed).apply();
    }

    public boolean isDarkTheme() {
        // No setter in this class; without the key it reads false.
        return prefs.getBoolean("dark_theme", false);
    }

    public void setPreOreoOptionEnabled(boolean enabled) {
        prefs.edit().putBoolean("pre_oreo_option", enabled).apply();
    }

    public void setBackupAvailable(boolean available) {
        prefs.edit().putBoolean("backup_available", available).apply();
    }

    public boolean isCleanupDisabled() {
        return prefs.getBoolean("cleanup_disabled", false);
    }

    public boolean isStoragePrepared() {
        return prefs.getBoolean("storage_prepared", false);
    }

    public void setStoragePrepared(boolean prepared) {
        prefs.edit().putBoolean("storage_prepared", prepared).apply();
    }

    /** A language tag such as "fr", or "" for the system's language. */
    public String getLanguage() {
        return prefs.getString("language", "");
    }

    public void setLanguage(String language) {
        prefs.edit().putString("language", language).apply();
    }

    /** Minutes between two fetches of the catalogue. */
    public int getRefreshDuration() {
        // Defaults to 60 minutes. The setter stores any int as given, with no range check.
        return prefs.getInt("refresh_duration", 60);
    }

    public void setRefreshDuration(int minutes) {
        prefs.edit().putInt("refresh_duration", minutes).apply();
    }
}
