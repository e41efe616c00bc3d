/*
 * Lock screen shown over the keyguard that loops the chosen wallpaper video behind a two-line
 * clock and a battery icon. onCreate subscribes to BatteryMonitor, whose readings reach the views
 * through updateBatteryLevel on the main thread. It also wires the click handlers and the swipe
 * listener, and prepares the video with looping, speed and volume taken from WallpaperPrefs.
 * dispatchTouchEvent routes every touch to the swipe listener, which fades and shrinks the top
 * layer and closes the screen once the drag reaches the threshold. onPause and onResume pause and
 * restart the video, and onDestroy unregisters the battery listener.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Random;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;
import live.wallpaper.livewall.wallpaper.board.video.AdEvents;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;

public class LockerActivity2 extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout adContainer;
    private View adDivider;

    /**
     * Full-swipe distance in pixels; drag distance divided by this is the swipe progress.
     */
    private static float touchThresholdPx = AppUtils.dpToPx(90f);

    private View.OnTouchListener touchListener;

    private View lockSettingBtn;
    private View adCoverView;
    private View adCloseBtn;
    private View menuCover;
    private View topLayerView;
    private VideoView videoView;

    private TextClock timeView;

    private float touchDownX;
    private float touchDownY;
    /**
     * Top layer opacity in 0..1, shared by setOverlayAlpha, the swipe listener and startFadeIn.
     */
    private float overlayAlpha;
    /**
     * Unclamped progress from the last move event, read on finger-up.
     */
    private float swipeProgress;

    private BatteryIconView batteryIconView;
    private TextView batteryStrText;
    /**
     * Main-thread handler, so posted battery updates and fade ticks run on the UI thread.
     */
    private Handler handler = new Handler();
    private View turnOffBtn;


    /**
     * Ignores values outside 0..1. Otherwise it sets the opacity and a matching scale from 0.9 to
     * 1.0, so alpha 0.2 gives scale 0.92.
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
     * Steps overlayAlpha up by 0.055 every 16 ms through setOverlayAlpha until it exceeds 1. The
     * step past 1 is refused by setOverlayAlpha and ends the loop.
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
     * Posting to the main handler keeps these view updates on the UI thread, whichever thread
     * reports the level. Level 85 shows as 85%.
     */
    private void updateBatteryLevel(final int level, final boolean charging) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                batteryIconView.setProgress(level);
                batteryIconView.setCharging(charging);
                batteryStrText.setText("" + level + "%");
            }
        });
    }

    /**
     * Adds the navigation bar height to the bottom margin, only when the view's layout params
     * support margins; repeated calls keep adding.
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
     * Every touch goes to the swipe listener first and then through normal dispatch. Buttons stay
     * clickable while a drag anywhere moves the top layer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(null, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the framework dimension named navigation_bar_height, or returns 0 if it does not
     * exist.
     */
    public int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu cover before it can leave the screen.
        if (menuCover.getVisibility() == View.VISIBLE) {
            menuCover.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // Both the settings and the turn-off button open the same dialog; confirming disables the
        // locker and closes the screen.
        if (v.equals(lockSettingBtn) || v.equals(turnOffBtn)) {
            final Dialog dialog = new TurnOffDialog(this, new TurnOffDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    LockerSettings.getInstance().setLockerEnabled(false);
                    finish();
                }
            }, false, true);
            dialog.show();
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(menuCover)) {
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(adCloseBtn)) {
            // Hides the divider while keeping its space, and records the close in LockerSettings.
            adDivider.setVisibility(View.INVISIBLE);
            LockerSettings.getInstance().recordAdClosed();
        } else if (v.equals(adCoverView)) {
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows this window above the lock screen and dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_locker2);

        batteryIconView = findViewById(R.id.c_locker_battery_icon);
        batteryStrText = findViewById(R.id.c_locker_battery_str);

        BatteryMonitor.setLockerListener(new BatteryMonitor.LockerListener() {
            @Override
            public void onBatteryChanged(int level, boolean pluggedOrCharging, int status) {

                // Readings of 0 or below are ignored. The icon shows charging only for
                // BATTERY_STATUS_CHARGING, so a plugged battery that reports BATTERY_STATUS_FULL
                // is drawn as not charging.
                if (level > 0) updateBatteryLevel(level, status == BatteryManager.BATTERY_STATUS_CHARGING);
            }
        });

        adDivider = findViewById(R.id.c_ad_div);

        adContainer = findViewById(R.id.c_ad_container);
        lockSettingBtn = findViewById(R.id.c_lock_setting);
        lockSettingBtn.setOnClickListener(this);
        turnOffBtn = findViewById(R.id.c_turn_off_btn);
        turnOffBtn.setOnClickListener(this);
        adCloseBtn = findViewById(R.id.c_ad_close_btn);
        adCloseBtn.setOnClickListener(this);
        menuCover = findViewById(R.id.c_menu_cover);
        menuCover.setOnClickListener(this);
        topLayerView = findViewById(R.id.c_top_layer);
        timeView = findViewById(R.id.c_locker_time);
        // Hours and minutes on separate lines.
        timeView.setFormat12Hour("hh\nmm");
        timeView.setFormat24Hour("kk\nmm");

        // A random roll against the remote percentage decides whether the ad cover is shown
        int adPercent = (int) FirebaseRemoteConfig.getInstance().getLong("sp_gg_djl");
        // r falls in 0..99 and the cover is shown when r >= adPercent. A remote value of 20 shows
        // it on 80 rolls in 100, 0 always shows it, and 100 or more never does. Otherwise
        // adCoverView stays null and its click branch cannot match.
        int r = new Random().nextInt(100);
        if (r >= adPercent) {
            adCoverView = findViewById(R.id.c_ad_cover);
            adCoverView.setOnClickListener(this);
            adCoverView.setVisibility(View.VISIBLE);
        }

        RelativeLayout rootLayout = findViewById(R.id.c_root);

        initEmptyHook();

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
                        // Euclidean distance from the touch-down point over the threshold, so the
                        // drag direction does not matter.
                        float newSwipeProgress = (float) Math.sqrt((event.getX() - touchDownX) * (event.getX() - touchDownX) + (event.getY() - touchDownY) * (event.getY() - touchDownY)) / touchThresholdPx;

                        swipeProgress = newSwipeProgress;
                        // Progress from 1 up to 1.6 holds the layer fully transparent; past 1.6
                        // the alpha keeps its last value.
                        if (newSwipeProgress > 1 && newSwipeProgress < 1.6f) {
                            newSwipeProgress = 1;
                        }
                        if (newSwipeProgress <= 1) {
                            setOverlayAlpha(1 - newSwipeProgress);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // A drag of 1 or more closes the screen; a shorter one animates the layer
                        // back to opaque.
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

        videoView = findViewById(R.id.c_locker_video_view);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Logs what and extra, then returns false, which leaves the error to VideoView's
                // own handling.
                AdEvents.logEvent("play_err4:" + what + "," + extra);
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Loops the wallpaper video for as long as the screen is up.
                mediaPlayer.setLooping(true);
                // Setting a speed needs PlaybackParams, which exist from Android M. A rejected
                // speed is logged, and playback keeps the speed it had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    try {
                        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                        playbackParams.setSpeed(WallpaperPrefs.getInstance().getVideoSpeed());
                        mediaPlayer.setPlaybackParams(playbackParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdEvents.logEvent("lockerSetSpeedFail");
                    }


                }
                // Volume is all or nothing, following the wallpaper sound setting.
                if (WallpaperPrefs.getInstance().isSoundOn()) {
                    mediaPlayer.setVolume(1, 1);
                } else {
                    mediaPlayer.setVolume(0, 0);
                }
            }
        });

        // Falls back to the bundled video when no usable file is set
        String videoPath = WallpaperPrefs.getInstance().getWallVideoPath();
        // A null or empty path, or a file that no longer exists, falls back to the raw resource
        // default_v. That resource is addressed by an android.resource URI built from the package
        // name and resource id.
        boolean useDefault = TextUtils.isEmpty(videoPath) || !new File(videoPath).exists();
        if (useDefault) {
            String packageName = getPackageName();
            String videoUrl = "android.resource://" + packageName + "/" + R.raw.default_v;
            videoView.setVideoURI(Uri.parse(videoUrl));
        } else {
            videoView.setVideoPath(videoPath);
        }
        // start may come before preparation finishes; VideoView begins playing once the video is
        // prepared.
        videoView.start();

        AdEvents.reportLockerShown();
    }

    private void initEmptyHook() {

    }

    private void releaseResources() {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video and turns off the window transition animation.
        videoView.pause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the video paused in onPause and reapplies the immersive flags, hiding both
        // system bars.
        videoView.start();
        applySystemUiFlags(false, false);
    }

    @Override
    protected void onDestroy() {
        // A failure to clear the ad container is logged, and unregistering the battery listener
        // still happens.
        try {
            adContainer.removeAllViews();
        } catch (Exception e) {
            AdEvents.logEvent("lock remove view err");
        }
        BatteryMonitor.getInstance().removeLockerListener();
        releaseResources();
        super.onDestroy();
    }

    /**
     * Ensures the pre-KitKat margin shift on the unlock tip happens only once across resumes.
     */
    private boolean bottomMarginApplied = false;

    /**
     * With both arguments false, as every caller here passes, the status bar is hidden in sticky
     * immersive mode, and from KitKat so is the navigation bar. Before KitKat the unlock tip is
     * lifted by the navigation bar height instead.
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
                appendStatusBarBottomMargin(findViewById(R.id.c_unlock_tip));
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        setBarColors(Color.TRANSPARENT);
    }

    /**
     * Does nothing before Lollipop. From Lollipop on, the window draws the bar backgrounds itself
     * in the given colour.
     */
    public void setBarColors(@ColorInt int color) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

}
