/*
 * Each public method passes its own name as the event and its argument, if it has one, as the
 * value, and the shared private log method formats the line. Nothing is stored, counted or sent
 * elsewhere, so the only result of any call is one info-level log line.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.util.Log;

/**
 * The app's event log. There is no analytics service here: each event and its value are written to
 * the log under the tag "AdEvents".
 */
public class AdEvents {

    /**
     * Every line from this class carries this tag, so filtering the log on it shows all these
     * events together.
     */
    private static final String TAG = "AdEvents";

    /**
     * A null value drops the separator, so argument-less events log just their name, for example
     * "logRateClick". Any other value is appended after ": " by string concatenation, so
     * logLaunchCount(3) logs "logLaunchCount: 3". A null passed to a String-taking method also
     * logs the bare event name.
     */
    private static void log(String event, Object value) {
        Log.i(TAG, value == null ? event : event + ": " + value);
    }

    public static void logAdCapped(String placement) {
        log("logAdCapped", placement);
    }

    public static void logAdClicked(String placement) {
        log("logAdClicked", placement);
    }

    public static void logAdLoad(String placement) {
        log("logAdLoad", placement);
    }

    /**
     * The two parts are joined before logging, so a null part shows as the text "null" and does
     * not drop the value. For example ("3", "home") logs "logAdLoadFailed: 3, home".
     */
    public static void logAdLoadFailed(String errorId, String placement) {
        log("logAdLoadFailed", errorId + ", " + placement);
    }

    public static void logAdMiss(String placement) {
        log("logAdMiss", placement);
    }

    public static void logAdNotReady(String placement) {
        log("logAdNotReady", placement);
    }

    public static void logAdReady(String placement) {
        log("logAdReady", placement);
    }

    public static void logAdRequested(String placement) {
        log("logAdRequested", placement);
    }

    public static void logAdShowFailed(String placement) {
        log("logAdShowFailed", placement);
    }

    public static void logAdShown(String placement) {
        log("logAdShown", placement);
    }

    public static void logApply(String wallpaper) {
        log("logApply", wallpaper);
    }

    public static void logBillingError(String code) {
        log("logBillingError", code);
    }

    public static void logBuyClick(String wallpaper) {
        log("logBuyClick", wallpaper);
    }

    public static void logCoinDialogClick(String button) {
        log("logCoinDialogClick", button);
    }

    public static void logCoinEvent(String value) {
        log("logCoinEvent", value);
    }

    /**
     * This one is in milliseconds, while the download timings below are in seconds. The log line
     * carries no unit.
     */
    public static void logCopyTime(long millis) {
        log("logCopyTime", millis);
    }

    public static void logCustomVideo(String state) {
        log("logCustomVideo", state);
    }

    /**
     * In seconds, like the fail and success timings, so the three can be compared directly.
     */
    public static void logDownloadCancelTime(long seconds) {
        log("logDownloadCancelTime", seconds);
    }

    public static void logDownloadFailTime(long seconds) {
        log("logDownloadFailTime", seconds);
    }

    public static void logDownloadState(String state) {
        log("logDownloadState", state);
    }

    public static void logDownloadSuccessTime(long seconds) {
        log("logDownloadSuccessTime", seconds);
    }

    public static void logError(String error) {
        log("logError", error);
    }

    public static void logEvent(String event) {
        log("logEvent", event);
    }

    public static void logInterAsReward() {
        log("logInterAsReward", null);
    }

    public static void logInterCapped(String placement) {
        log("logInterCapped", placement);
    }

    public static void logInterLoad(String placement) {
        log("logInterLoad", placement);
    }

    /**
     * The int is boxed and so is never null, and the value is always logged.
     */
    public static void logLaunchCount(int count) {
        log("logLaunchCount", count);
    }

    public static void logLimitReached(String limit) {
        log("logLimitReached", limit);
    }

    public static void logLoadError(int count) {
        log("logLoadError", count);
    }

    public static void logLockerSwitch(String state) {
        log("logLockerSwitch", state);
    }

    public static void logPurchase(String result) {
        log("logPurchase", result);
    }

    public static void logRateClick() {
        log("logRateClick", null);
    }

    public static void logRateDialogShow() {
        log("logRateDialogShow", null);
    }

    public static void logRemoteConfigFetchFailed() {
        log("logRemoteConfigFetchFailed", null);
    }

    public static void logVideoStarted() {
        log("logVideoStarted", null);
    }

    public static void onCoinClicked() {
        log("onCoinClicked", null);
    }

    public static void onSettingClicked() {
        log("onSettingClicked", null);
    }

    public static void reportChargingClosed(String status) {
        log("reportChargingClosed", status);
    }

    public static void reportChargingShown() {
        log("reportChargingShown", null);
    }

    public static void reportLockerShown() {
        log("reportLockerShown", null);
    }

    /**
     * The boolean is concatenated as "true" or "false", so the line reads "reportLockerState:
     * true" or "reportLockerState: false".
     */
    public static void reportLockerState(boolean enabled) {
        log("reportLockerState", enabled);
    }
}
