/*
 * Full-screen charging screen shown over the keyguard. onCreate wires the views, subscribes to
 * BatteryMonitor and posts each battery reading to the main thread, where the level,
 * remaining-time, health and temperature texts and the wave animation are refreshed. Every touch
 * goes through dispatchTouchEvent into a swipe listener that shrinks and fades the top layer. The
 * screen closes when the drag reaches the threshold; otherwise the layer animates back. Lifecycle
 * callbacks pause and resume the wave controller, reapply the immersive system UI flags and
 * unregister the battery listener on destroy.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;
import live.wallpaper.livewall.wallpaper.board.video.AdEvents;

public class ChargingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drag distance in pixels that counts as a full swipe; swipe progress is the drag distance
     * divided by this, so half this distance gives 0.5.
     */
    private static float swipeThresholdPx = AppUtils.dpToPx(90f);

    private View lockSettingBtn;
    private View turnOffBtn;
    private View adCoverView;
    private View adCloseBtn;
    private View menuCover;
    private View topLayerView;
    private RelativeLayout adContainer;
    private View adDivider;

    private float touchDownX;
    private float touchDownY;
    /**
     * Current opacity of the top layer in 0..1. It is shared by setOverlayAlpha, the swipe
     * listener and the fade-in loop.
     */
    private float overlayAlpha;
    /**
     * Raw drag distance over the threshold from the last move event, never clamped. It is read on
     * finger-up to choose between closing the screen and fading the layer back.
     */
    private float swipeProgress;

    private View.OnTouchListener touchListener;
    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the UI
     * thread after the current callback returns.
     */
    private Handler handler = new Handler();

    private TextClock timeView;
    private BatteryWaveController batteryWaveController;
    private TextView remainTimeText;
    private TextView batteryStrText;
    private TextView healthText;
    private TextView temperatureText;
    private View useDetailView;
    private boolean useCelsius;

    /**
     * System screen with battery usage details; the detail button only stays visible if some
     * activity resolves this intent.
     */
    private Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

    /**
     * Indexed by health - 1. The order follows the BatteryManager health constants, which run from
     * 1 for unknown to 7 for cold.
     */
    static final int[] HEALTH_STRINGS = new int[]{
            R.string.health_unknown,
            R.string.health_good,
            R.string.health_overheat,
            R.string.health_dead,
            R.string.health_overvoltage,
            R.string.health_failure,
            R.string.health_cold
    };

    /**
     * Applies an opacity in 0..1 to the top layer and scales the layer with it, from 0.9 when
     * fully transparent to 1.0 when opaque; alpha 0.5 gives scale 0.95. Values outside the range,
     * NaN included, are ignored and leave overlayAlpha unchanged.
     */
    private void setOverlayAlpha(float alpha) {
        if (!(alpha >= 0 && alpha <= 1)) {
            return;
        }
        overlayAlpha = alpha;
        topLayerView.setAlpha(alpha);
        float scale = 0.9f + (0.1f * alpha);
        topLayerView.setScaleX(scale);
        topLayerView.setScaleY(scale);
    }

    /**
     * Turns tenths of a degree Celsius into display text. For Fahrenheit it rounds tenths times
     * 9/5 to whole tenths and then adds 32: 371 gives 3339 / 5.0 = 667.8, rounded to 668, then
     * 66.8 + 32 = 98.8 °F. With showDecimal false the value is rounded to a whole number, so 37.1
     * becomes 37 °C.
     */
    static String formatTemperature(int tenthsDegree, boolean isCelsius, boolean showDecimal) {
        String output;
        // for tenthsDegree such as : 371 means 37.1 Celsius degree
        double value = isCelsius ? tenthsDegree / 10.0 : (Math.round(tenthsDegree * 9 / 5.0) / 10.0 + 32.0);
        String unit = isCelsius ? " \u00B0C" : " \u00B0F";
        output = showDecimal ? String.valueOf(value) : String.valueOf(Math.round(value));
        return output + unit;
    }

    /**
     * Animates the top layer back towards opaque by raising overlayAlpha by 0.055 every 16 ms and
     * re-posting itself. Starting from 0 this takes about 19 ticks. The tick that pushes the value
     * past 1 is refused by setOverlayAlpha, and the next call ends the loop.
     */
    private void startFadeIn() {
        if (overlayAlpha > 1) {
            return;
        }
        overlayAlpha += 0.055f;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setOverlayAlpha(overlayAlpha);
                startFadeIn();
            }
        }, 16);
    }

    /**
     * Adds the navigation bar height to the view's bottom margin, but only when its layout params
     * carry margins. Each call adds the height again, so callers must guard against repeats.
     */
    public void appendStatusBarBottomMargin(View targetView) {
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
            mp.bottomMargin += getNavigationBarHeight();
            targetView.setLayoutParams(mp);
        }
    }

    /**
     * Feeds every touch to the swipe listener before normal dispatch, so a drag is tracked even
     * when it starts on a clickable child. The listener's return value is ignored, and children
     * still receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(null, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings menu cover if it is open, and only otherwise leaves the
        // screen.
        if (menuCover.getVisibility() == View.VISIBLE) {
            menuCover.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // adCoverView is null when the ad roll did not show it; equals against null is false, so
        // that branch cannot match then.
        if (v.equals(lockSettingBtn)) {
            menuCover.setVisibility(View.VISIBLE);
        } else if (v.equals(turnOffBtn)) {
            final Dialog dialog = new TurnOffDialog(this, new TurnOffDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming turns the charging screen off in settings, reports the new status
                    // and closes this screen.
                    LockerSettings.getInstance().setChargingEnabled(false);
                    AdEvents.reportChargingClosed(LockerSettings.getInstance().getStatus());
                    finish();
                }
            }, true, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reapplies the immersive flags once the dialog is gone, whether it was
                    // confirmed or cancelled.
                    applySystemUiFlags(false, false);
                }
            });
            dialog.show();
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(menuCover)) {
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(adCloseBtn)) {
            // INVISIBLE hides the ad divider but keeps its layout space.
            adDivider.setVisibility(View.INVISIBLE);
        } else if (v.equals(adCoverView)) {
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window appear above the lock screen and dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_charging);

        batteryStrText = findViewById(R.id.chag_locker_battery_str);
        remainTimeText = findViewById(R.id.chag_remain_time);
        useDetailView = findViewById(R.id.chag_view_use_detail);
        temperatureText = findViewById(R.id.chag_battery_temperature);
        healthText = findViewById(R.id.chag_battery_health);
        useCelsius = getResources().getBoolean(R.bool.use_celsius_default);

        PackageManager packageManager = getPackageManager();

        // With no handler for the usage intent, the detail button is hidden rather than left with
        // nothing to open.
        if (powerUsageIntent.resolveActivity(packageManager) != null) {
            useDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(powerUsageIntent);
                    finish();
                }
            });
        } else {
            useDetailView.setVisibility(View.GONE);
        }

        BatteryMonitor.setChargingListener(new BatteryMonitor.ChargingListener() {

            @Override
            public void onBatteryChanged(int level, boolean charging, int health, String timeToFull, int temperatureCelsiusTens) {
                // Readings with level 0 or below are dropped. Posting to the main handler moves
                // the UI work onto the UI thread. It also runs that work only after onCreate has
                // returned, when batteryWaveController has been assigned.
                if (level > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            batteryStrText.setText("" + level);
                            // The wave takes a fraction, so level 75 becomes 0.75.
                            batteryWaveController.setLevel((float) level / 100);
                            // Level 100 shows fully charged even if charging is still reported.
                            // Below 100, the monitor's time-to-full text is shown while charging.
                            if (level == 100) {
                                remainTimeText.setText(R.string.status_fully_charged);
                            } else if (charging) {
                                remainTimeText.setText(timeToFull);
                            } else {
                                remainTimeText.setText(R.string.status_not_charging);
                            }
                            // Health 2 gives index 1, which is health_good; 0, or anything above
                            // 7, falls back to health_unknown.
                            int healthIdx = health - 1;
                            if (healthIdx < 0 || healthIdx >= HEALTH_STRINGS.length) {
                                healthIdx = 0;
                            }
                            healthText.setText(getString(HEALTH_STRINGS[healthIdx]));
                            temperatureText.setText(formatTemperature(temperatureCelsiusTens, useCelsius, true));
                        }
                    });
                }
            }
        });

        adDivider = findViewById(R.id.chag_ad_div);

        adContainer = findViewById(R.id.chag_ad_container);
        lockSettingBtn = findViewById(R.id.chag_lock_setting);
        lockSettingBtn.setOnClickListener(this);
        turnOffBtn = findViewById(R.id.chag_turn_off_btn);
        turnOffBtn.setOnClickListener(this);
        adCloseBtn = findViewById(R.id.chag_ad_close_btn);
        adCloseBtn.setOnClickListener(this);
        menuCover = findViewById(R.id.chag_menu_cover);
        menuCover.setOnClickListener(this);
        topLayerView = findViewById(R.id.chag_top_layer);
        timeView = findViewById(R.id.chag_locker_time);
        timeView.setFormat12Hour("hh:mm");
        timeView.setFormat24Hour("kk:mm");

        // A random roll against the remote percentage decides whether the ad cover is shown
        int adPercent = (int) FirebaseRemoteConfig.getInstance().getLong("chag_gg_djl");
        // r falls in 0..99 and the cover is shown when r >= adPercent. A remote value of 30 shows
        // it 70% of the time, 0 always shows it, and 100 or more never does. When the cover is not
        // shown, adCoverView stays null.
        int r = new Random().nextInt(100);
        if (r >= adPercent) {
            adCoverView = findViewById(R.id.chag_ad_cover);
            adCoverView.setOnClickListener(this);
            adCoverView.setVisibility(View.VISIBLE);
        }

        // Swiping the top layer fades it out; a long enough swipe closes the screen
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Straight-line distance from the touch-down point over the threshold, in
                        // any direction: a drag 0.6 of the threshold across and 0.8 down gives
                        // 1.0.
                        float newSwipeProgress = (float) Math.sqrt((event.getX() - touchDownX) * (event.getX() - touchDownX) + (event.getY() - touchDownY) * (event.getY() - touchDownY)) / swipeThresholdPx;

                        swipeProgress = newSwipeProgress;
                        // Between 1 and 1.6 the layer is held fully transparent. Beyond 1.6 the
                        // alpha is no longer updated and keeps its last value, while swipeProgress
                        // still holds the raw figure.
                        if (newSwipeProgress > 1 && newSwipeProgress < 1.6f) {
                            newSwipeProgress = 1;
                        }
                        if (newSwipeProgress <= 1) {
                            setOverlayAlpha(1 - newSwipeProgress);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Uses the last move's unclamped progress: 1 or more closes the screen,
                        // anything less fades the layer back in.
                        if (swipeProgress >= 1) {
                            finish();
                        } else {
                            startFadeIn();
                        }
                        break;
                }
                return true;
            }
        };

        AdEvents.reportChargingShown();
        final WaveView waveBg = findViewById(R.id.chag_bg_wave);
        // Drives the wave background and the full-charge background; onPause and onResume pause
        // and resume it.
        batteryWaveController = new BatteryWaveController(waveBg, findViewById(R.id.chag_full_bg));
        LockerSettings.getInstance().recordChargingShown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero resource ids turn off the window transition animation.
        overridePendingTransition(0, 0);
        batteryWaveController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing both false hides the status bar, and from KitKat the navigation bar, in sticky
        // immersive mode.
        applySystemUiFlags(false, false);
        batteryWaveController.resume();
    }

    @Override
    protected void onDestroy() {
        // Failures while clearing the ad container are swallowed, so the battery listener below is
        // still removed.
        try {
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
        // Stops BatteryMonitor from calling into this activity after it is destroyed.
        BatteryMonitor.getInstance().removeChargingListener();
        super.onDestroy();
    }

    /**
     * Looks up the framework dimension named navigation_bar_height and returns 0 when the platform
     * does not define it.
     */
    public int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Keeps the pre-KitKat margin shift to a single time, since applySystemUiFlags runs on every
     * resume.
     */
    private boolean bottomMarginApplied = false;

    /**
     * fullscreenLayout false also hides the status bar. fullscreen false hides the navigation bar
     * from KitKat on; on earlier versions it instead lifts the unlock tip by the bar height, once.
     */
    public void applySystemUiFlags(boolean fullscreenLayout, boolean fullscreen) {
        int flags = 0;
        if (!fullscreenLayout) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (!fullscreen) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else if (!bottomMarginApplied) {
                bottomMarginApplied = true;
                appendStatusBarBottomMargin(findViewById(R.id.chag_unlock_tip));
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        setBarColors(Color.TRANSPARENT);
    }

    /**
     * Does nothing before Lollipop. From Lollipop on, the window draws its own bar backgrounds in
     * the given colour.
     */
    public void setBarColors(@ColorInt int color) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

}
