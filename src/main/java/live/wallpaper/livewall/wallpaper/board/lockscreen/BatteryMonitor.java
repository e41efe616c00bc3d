/*
 * One process-wide receiver, registered on the application context at app start, keeps the latest
 * battery broadcast. It reports that broadcast to at most one locker listener and one charging
 * listener. Each battery change and each static setter runs dispatch, so a new listener hears the
 * last known state at once. Screen-off and power-connected broadcasts start the lock or charging
 * activity in a new task when LockerSettings has it enabled.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import live.wallpaper.livewall.R;

/**
 * Hears the battery, screen and power broadcasts from the app's start. It hands the battery state
 * to the lock screen's and the charging screen's listeners, starts the lock screen when the screen
 * goes off with the locker on, and the charging screen when power connects with it on.
 */
public class BatteryMonitor extends BroadcastReceiver {

    /**
     * Created eagerly; getInstance and the static setters all use this one object.
     */
    private static final BatteryMonitor instance = new BatteryMonitor();
    private LockerListener lockerListener;
    private ChargingListener chargingListener;
    /**
     * Set only by register. lastBattery is filled only through onReceive, after registration, so
     * dispatch never reaches the charging branch before this is set.
     */
    private Context context;
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state arrives right after
     * registration.
     */
    private Intent lastBattery;

    public static BatteryMonitor getInstance() {
        return instance;
    }

    /**
     * The application context keeps the receiver from holding on to an activity.
     */
    public void register(Context context) {
        // Screen-off can only be heard by a receiver registered at runtime, which is why all three
        // actions are registered here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        this.context = context.getApplicationContext();
        this.context.registerReceiver(this, filter);
    }

    /** The listener hears the last known state at once, then each change. */
    public static void setLockerListener(LockerListener listener) {
        instance.lockerListener = listener;
        instance.dispatch();
    }

    public static void setChargingListener(ChargingListener listener) {
        instance.chargingListener = listener;
        instance.dispatch();
    }

    /**
     * Unlike the static setters, this only clears the listener and triggers no dispatch.
     */
    public void removeLockerListener() {
        lockerListener = null;
    }

    public void removeChargingListener() {
        chargingListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            lastBattery = intent;
            dispatch();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && LockerSettings.getInstance().isLockerEnabled()) {
            // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
            // activity.
            context.startActivity(new Intent(context, LockerActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) && LockerSettings.getInstance().isChargingEnabled()) {
            context.startActivity(new Intent(context, ChargingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void dispatch() {
        // Copied to a local so that one call reads a single intent throughout.
        Intent battery = lastBattery;
        if (battery == null) return;
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Percentage: a level of 150 on a scale of 200 gives 150*100/200 = 75. A missing level
        // gives -1*100/scale, which is 0 in integer division for any scale above 100. A zero or
        // negative scale is replaced by 100 to avoid dividing by zero.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (scale > 0 ? scale : 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Any non-zero plugged source counts as plugged. The locker gets true when plugged or when
        // the status is charging, so a plugged, full battery still reports true.
        boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        if (lockerListener != null) lockerListener.onBatteryChanged(level, plugged || charging, status);
        if (chargingListener != null) {
            // The remaining time is in milliseconds, or negative when it is unknown, in which case
            // the plain charging text is used. Example: 5,400,000 ms gives 5400000/3600000 = 1
            // hour and 5400000/60000 % 60 = 30 minutes.
            long remaining = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).computeChargeTimeRemaining();
            String timeToFull = remaining < 0 ? context.getString(R.string.status_charging)
                    : context.getString(R.string.time_to_full, remaining / 3600000, remaining / 60000 % 60);
            // Health is 0 when absent. Temperature is passed as the raw extra in tenths of a
            // degree Celsius, so 312 means 31.2 °C.
            chargingListener.onBatteryChanged(level, charging, battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0), timeToFull,
                    battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        }
    }

    public interface LockerListener {
        void onBatteryChanged(int level, boolean pluggedOrCharging, int status);
    }

    public interface ChargingListener {
        void onBatteryChanged(int level, boolean charging, int health, String timeToFull, int temperatureCelsiusTens);
    }
}
