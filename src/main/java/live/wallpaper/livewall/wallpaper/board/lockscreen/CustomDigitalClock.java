/*
 * Text view that shows the date as abbreviated weekday, full month name and day number, rewritten
 * once per second while attached. A settings observer registered in the constructor rebuilds the
 * formatter on system settings changes. A runnable started in onAttachedToWindow re-posts itself
 * for each next second. onDetachedFromWindow sets the flag that ends that loop and unregisters the
 * observer.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import live.wallpaper.livewall.wallpaper.board.video.AdEvents;

/**
 * Text view showing the current date, refreshed every second.
 */
public class CustomDigitalClock extends AppCompatTextView {

    /**
     * Reused by every tick and reset to the current time before formatting.
     */
    Calendar calendar;
    DateFormat dateFormat;
    private Handler tickHandler;
    private Runnable tickRunnable;
    private boolean detached = false;

    private SettingsObserver settingsObserver;

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

    private void initClock() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // Observes all of Settings.System, descendant URIs included, so any change there rebuilds
        // the formatter.
        settingsObserver = new SettingsObserver();
        // Register for settings changes.
        getContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI,
                true, settingsObserver);
        initDateFormat();
    }

    /**
     * EEE is the short weekday, MMMM the full month name and d the day of month; SimpleDateFormat
     * formats them in the default locale.
     */
    private void initDateFormat() {
        final String format;
        if (!android.text.format.DateFormat.is24HourFormat(getContext())) {
            format = "EEE, MMMM d";
        } else {
            format = "EEE, MMMM d";
        }
        dateFormat = new SimpleDateFormat(format);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return CustomDigitalClock.class.getName();
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();

        tickHandler = new Handler();

        // Updates the text and re-posts itself at the start of the next second
        tickRunnable = new Runnable() {
            @Override
            public void run() {

                if (detached) {
                    // Stop re-posting once the view is detached.
                    return;
                }

                calendar.setTimeInMillis(System.currentTimeMillis());

                CustomDigitalClock.this.setText(dateFormat.format(calendar.getTime()));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns to the next whole second of the uptime clock: now 12345 gives 12345 + 655
                // = 13000.
                long next = now + (1000 - (now % 1000));
                tickHandler.postAtTime(tickRunnable, next);
            }
        };
        // Runs the first tick at once, so the text appears without waiting a second.
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A tick already queued still runs once, sees the flag and stops re-posting.
        detached = true;
        try {
            getContext().getContentResolver().unregisterContentObserver
                    (settingsObserver);
        } catch (Exception e) {
            AdEvents.logEvent("CustomDigitalClock");
        }
    }

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            initDateFormat();
        }
    }
}
