/*
 * Builds a settings screen that toggles the locker, lets the user pick an MP4 from the gallery to
 * preview, and offers rate, share, feedback, more, terms and privacy actions, plus a disk-cache
 * size label and a clear button. Many choices come from FirebaseRemoteConfig keys: which buttons
 * show, where links point, and whether turning the locker off needs a confirm dialog. Stored state
 * lives in the LockerSettings and WallpaperPrefs singletons. Most handlers pass through
 * isClickAllowed, and a picked video comes back through onActivityResult to start
 * PPreviewActivity.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.lockscreen.LockerSettings;
import live.wallpaper.livewall.wallpaper.board.lockscreen.TurnOffDialog;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

public class ParallaxSettingActivity extends AppCompatActivity {
    public static final String TAG = ParallaxSettingActivity.class.getSimpleName();

    private ImageView lockerButton;
    private View moreButton;
    private View lockerItem;

    private RelativeLayout selectVideoButton;

    /**
     * Cached copy of the LockerSettings value. It is set in onCreate, onResume and by the locker
     * button, and read by updateLockerButton.
     */
    private boolean lockerEnabled;

    private TextView cacheSizeText;

    private View rateButton;
    private View shareButton;
    private View feedbackButton;

    private FirebaseRemoteConfig remoteConfig;

    private long lastClickTime = 0;
    /**
     * Lets through at most one click per 500 ms across all gated buttons. For example, clicks at
     * 1000 and 1300 reject the second and keep lastClickTime at 1000, and a click at 1600 passes.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) > 500) {
            lastClickTime = now;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parallax_setting);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        lockerEnabled = LockerSettings.getInstance().isLockerEnabled();

        FrameLayout bannerContainer = findViewById(R.id.setting_bottom_ad_div);

        findViewById(R.id.set_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectVideoButton = findViewById(R.id.setting_select_sd_video);
        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is set to gallery mode and MP4 files, and the chosen path comes back
                // in onActivityResult.
                if (isClickAllowed()) {
                    VideoPicker.Builder mediaPicker =
                            new VideoPicker.Builder(ParallaxSettingActivity.this);
                    mediaPicker.mode(VideoPicker.Mode.GALLERY);
                    mediaPicker.directory(VideoPicker.Directory.DEFAULT);
                    mediaPicker.extension(VideoPicker.Extension.MP4);
                    mediaPicker.enableDebuggingMode(false);
                    mediaPicker.build();
                }
            }
        });

        lockerButton = findViewById(R.id.setting_set_locker_btn);
        lockerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    // Turning the locker on is immediate. Turning it off is immediate only when
                    // direct_close_lock is true. Otherwise the state changes only if
                    // TurnOffDialog calls onConfirm.
                    if (!lockerEnabled) {
                        lockerEnabled = true;
                        LockerSettings.getInstance().setLockerEnabled(lockerEnabled);
                        updateLockerButton();
                        AdEvents.logLockerSwitch("1");
                    } else {
                        if (remoteConfig.getBoolean("direct_close_lock")) {
                            lockerEnabled = false;
                            LockerSettings.getInstance().setLockerEnabled(lockerEnabled);
                            updateLockerButton();
                            AdEvents.logLockerSwitch("0");
                        } else {
                            TurnOffDialog lockWindow = new TurnOffDialog(ParallaxSettingActivity.this,
                                    new TurnOffDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            lockerEnabled = false;
                                            LockerSettings.getInstance().setLockerEnabled(lockerEnabled);
                                            updateLockerButton();
                                            AdEvents.logLockerSwitch("0");
                                        }
                                    },
                                    false,
                                    false);
                            lockWindow.show();
                        }
                    }
                }
            }
        });
        lockerItem = findViewById(R.id.setting_set_locker_item);
        // The locker row shows only once WallpaperPrefs reports isWallSucceeded. This is checked
        // only here, in onCreate.
        if (WallpaperPrefs.getInstance().isWallSucceeded()) {
            lockerItem.setVisibility(View.VISIBLE);
        } else {
            lockerItem.setVisibility(View.GONE);
        }

        rateButton = findViewById(R.id.setting_rate_us_btn);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    // The flag is saved before either branch runs. updateButtonVisibility hides
                    // the rate button whenever it is set, but only the next time the screen is
                    // created.
                    WallpaperPrefs.getInstance().setRateClicked(true);

                    // jump_rate_page picks between opening the store page for this package and
                    // showing the in-app RateDialog.
                    if (remoteConfig.getBoolean("jump_rate_page")) {
                        AppUtils.openMarket(ParallaxSettingActivity.this, getApplication().getPackageName());
                    } else {
                        RateDialog dialog = new RateDialog(ParallaxSettingActivity.this);
                        dialog.show();
                    }
                }
            }
        });

        shareButton = findViewById(R.id.setting_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    shareApp();
                }
            }
        });

        moreButton = findViewById(R.id.setting_more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    openMoreLink();
                }
            }
        });

        findViewById(R.id.setting_terms_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    // The link comes from remote config and is opened with a VIEW intent through
                    // AppUtils.
                    String link = remoteConfig.getString("terms_link");
                    AppUtils.startActionIntent(ParallaxSettingActivity.this, "android.intent.action.VIEW", link, null);
                }
            }
        });

        findViewById(R.id.setting_privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    String link = remoteConfig.getString("privacy_link");
                    AppUtils.startActionIntent(ParallaxSettingActivity.this, "android.intent.action.VIEW", link, null);
                }
            }
        });

        feedbackButton = findViewById(R.id.setting_feedback_btn);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    FeedbackDialog dialog = new FeedbackDialog(ParallaxSettingActivity.this);
                    dialog.show();

                }
            }
        });

        cacheSizeText = findViewById(R.id.setting_clean_cache_des);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The size is read once, at creation, and is not measured again while the screen is open.
        long sizeByte = AppUtils.getDirectorySize(imageLoader.getDiskCache().getDirectory());
        // For example, 2,097,152 bytes / 1048576 gives 2.0 in the label. The format always shows
        // one decimal place.
        float sizeMb = sizeByte / 1048576f;
        DecimalFormat df = new DecimalFormat("0.0");
        cacheSizeText.setText(" (" + df.format(sizeMb) + " MB)");

        findViewById(R.id.setting_clean_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one skips isClickAllowed. The label is set to
                // zero directly instead of measuring the directory again.
                ImageLoader.getInstance().clearDiskCache();
                cacheSizeText.setText(" (0.0 MB)");
            }
        });

        // Premium users skip this. The count rises by one per creation until it reaches
        // set_banner_ec_times, and then stops. For example, with a threshold of 3, the first three
        // creations see 0, 1 and 2 and only increment. From the fourth on, showBanner runs unless
        // set_banner_admob_first is true.
        if (!WallpaperPrefs.getInstance().isPremiumUser()) {
            int times = WallpaperPrefs.getInstance().getBanTimes();
            if (times >= (int) FirebaseRemoteConfig.getInstance().getLong("set_banner_ec_times")) {
                if (!FirebaseRemoteConfig.getInstance().getBoolean("set_banner_admob_first")) {
                    showBanner();
                }
            } else {
                WallpaperPrefs.getInstance().setBanTimes(times + 1);
            }
        }

        // Runs after all button fields are assigned, because it sets their visibility.
        updateButtonVisibility();
    }

    /**
     * The rate button shows only when an activity handles the change-live-wallpaper action, rate
     * was never clicked, show_rate_btn is true and the wallpaper was set. The other buttons follow
     * a single remote-config flag each.
     */
    private void updateButtonVisibility() {
        if (remoteConfig.getBoolean("show_more_btn")) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        if (AppUtils.isActionAvailable(this, "android.service.wallpaper.CHANGE_LIVE_WALLPAPER")) {
            if (WallpaperPrefs.getInstance().isRateClicked()) {
                rateButton.setVisibility(View.GONE);
            } else {
                if(remoteConfig.getBoolean("show_rate_btn")
                        && WallpaperPrefs.getInstance().isWallSucceeded()) {
                    rateButton.setVisibility(View.VISIBLE);
                } else {
                    rateButton.setVisibility(View.GONE);
                }
            }
        } else {
            rateButton.setVisibility(View.GONE);

            // Logged on every call in which no activity handles that action.
            AdEvents.logEvent("no_wp_action_no_rate_btn");
        }

        if (remoteConfig.getBoolean("show_feedback_btn")) {
            feedbackButton.setVisibility(View.VISIBLE);
        } else {
            feedbackButton.setVisibility(View.GONE);
        }

        if (remoteConfig.getBoolean("show_share_btn")) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

    }

    /**
     * First tries the store link, limited to the Play Store package. If starting it throws, for
     * example when that app is absent, it opens the http link with any handler. A second failure
     * is only printed.
     */
    private void openMoreLink() {
        try {
            String link = remoteConfig.getString("more_btn_store_link");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String link = remoteConfig.getString("more_btn_http_link");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a change made on another screen shows on the switch.
        lockerEnabled = LockerSettings.getInstance().isLockerEnabled();
        updateLockerButton();
    }

    @Override
    protected void onDestroy() {
        // Reports the stored locker state before the activity is torn down.
        AdEvents.reportLockerState(LockerSettings.getInstance().isLockerEnabled());

        super.onDestroy();
    }

    private void updateLockerButton() {
        if (lockerEnabled) {
            lockerButton.setImageResource(R.drawable.btn_on);
        } else {
            lockerButton.setImageResource(R.drawable.btn_off);
        }
    }

    /**
     * Builds a plain-text share with the app name in the subject and a Play Store details URL for
     * this package, with a share referrer, in the body.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject,
                getResources().getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, getResources()
                .getString(R.string.share_app_body,
                        getResources().getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dshare"));
        try {
            // If no app can take the chooser, the share_failed event is logged instead of
            // crashing.
            startActivity(Intent.createChooser(intent, getString(R.string.navigation_view_share)));
        } catch (ActivityNotFoundException ex) {
            AdEvents.logEvent("share_failed");
        }
    }

    private void showBanner() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code with RESULT_OK is handled, and data is then assumed non-null.
        // Every other result, including other request codes, logs "0".
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the first selected path is used; a missing or empty list logs "err".
            ArrayList<String> selectionResult = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);
            if (selectionResult != null && selectionResult.size() >= 1) {
                String url = selectionResult.get(0);

                Log.e(TAG, "custom path: " + url);

                Intent processIntent = new Intent(ParallaxSettingActivity.this, PPreviewActivity.class);
                processIntent.putExtra("url", url);
                processIntent.putExtra("is_custom", true);

                // SINGLE_TOP with CLEAR_TOP reuses a PPreviewActivity already in the task and
                // clears the activities above it, instead of stacking a new copy.
                processIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                processIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(processIntent);

                AdEvents.logCustomVideo("1");
            } else {
                AdEvents.logCustomVideo("err");
            }
        } else {
            AdEvents.logCustomVideo("0");
        }
    }

}
