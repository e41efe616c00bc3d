/*
 * Shows a looping preview of a video wallpaper, lets the user tune playback speed and, for
 * user-picked videos, sound, and then installs the video as the live wallpaper after any purchase
 * or coin unlock it needs. onCreate reads the intent extras into url, isCustom and wallpaperInfo
 * and wires the views and billing. The first onResume calls loadVideo, which either plays a cached
 * or custom file at once or downloads it through the image loader's disk cache; during the
 * download the progress bar is fed first by a short fake ticker and then by real byte counts.
 * Apply listeners are attached by updateApplyButtons only once a playable file exists.
 * applyWallpaper copies the cached file to tempWallpaperPath in a background CopyWallpaperTask
 * before handing it to VideoWallpaper, while billing, coin and EventBus callbacks post back
 * through the main-thread handler to refresh the apply controls.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.ironsource.mediationsdk.IronSource;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import helpers.kit.core.common.utils.ScreenOrientationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;
import live.wallpaper.livewall.wallpaper.board.utils.ImageConfig;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.PurchaseEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.ResumeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wallboard.core.app.base.common.adapters.WallpapersAdapter;
import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;
import wallboard.core.app.billing.BillingConfig;

public class PPreviewActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private static final String TAG = "PPreview";
    /**
     * Set in onCreate to a fixed file in the app's files directory; CopyWallpaperTask reads it
     * statically, so onCreate must run before any apply, and every apply overwrites the same file.
     */
    public static String tempWallpaperPath = null;
    private View speedUpView, slowDownView;
    private ImageView soundButton;
    private VideoView videoView;
    private LinearLayout bottomLayout;
    private TextView applyButton;
    private View applyDivider;
    private View applyFreeButton;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Only set once VideoView reports the player prepared; the speed and sound buttons do nothing
     * while it is null.
     */
    private MediaPlayer mediaPlayer;
    private BillingProcessor billingProcessor;
    /**
     * Holds the in-flight download so onDestroy can cancel it; every loader callback clears it
     * when the request ends.
     */
    private NonViewAware currentLoadRequest;
    private long downloadStartTime;
    private String url = null;
    private boolean hasLoaded;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; loader and billing callbacks post through it before touching views.
     */
    private Handler handler = new Handler();
    private Wallpaper wallpaperInfo;
    /**
     * Only ever set to true, so after the first apply every later call returns at once for the
     * life of this activity.
     */
    private boolean applying = false;
    private View noNetworkView;
    private FrameLayout topAdContainer;
    private boolean pendingApply;
    private boolean soundEnabled;
    private boolean isCustom;
    private View.OnClickListener freeApplyListener;
    /**
     * Time of the last accepted speed change, read and updated by shouldThrottleClick.
     */
    private long lastSpeedChangeTime = 0;
    /**
     * Percentage shown by the ticker before real byte counts arrive; progressStopped is set once
     * real progress overtakes it.
     */
    private int fakeProgress;
    private boolean progressStopped;
    /**
     * Last whole percentage handled by onDownloadProgress, so repeated callbacks with the same
     * percentage are dropped.
     */
    private int lastProgress = 0;
    /**
     * Built once from the first progress callback's total size and shown under the percentage.
     */
    private String sizeText = null;
    /**
     * Speed last applied to the player, written to WallpaperPrefs on apply.
     */
    private float playbackSpeed = 1.0f;

    /**
     * Advances the bar one point every 100 ms from 0 until it reaches 8 or real progress takes
     * over, so a slow start still shows movement; with no real progress at all it stops at 8%
     * after about 800 ms.
     */
    private Runnable fakeProgressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "fakeProgress: " + fakeProgress + " stop: " + progressStopped);
            if (fakeProgress < 8 && !progressStopped) {
                fakeProgress++;
                progressBar.setProgress(fakeProgress);
                progressText.setText(formatProgress(fakeProgress));
                handler.postDelayed(fakeProgressRunnable, 100);
            }
        }
    };

    /**
     * A file already in the disk cache, or any custom video, plays after a short delay; otherwise
     * the file is first downloaded into the cache, and the apply buttons are wired only after a
     * playable file is known to exist.
     */
    private void loadVideo(String url) {
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        // Custom videos skip the cache check because their url is played directly as a path; for
        // them file may be null and is never dereferenced.
        if ((file == null || !file.exists()) && !isCustom) {
            // With no network the no-network view replaces the progress UI; onResume has already
            // set hasLoaded, so later resumes do not call loadVideo again.
            if (!AppUtils.isNetworkAvailable(this)) {
                AdEvents.logDownloadState("no_net");
                Toast.makeText(this, R.string.network_failed, Toast.LENGTH_LONG).show();
                noNetworkView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                return;
            }
            Log.e(TAG, "start download...");
            downloadStartTime = System.currentTimeMillis();
            // Asset sources get an indeterminate spinner in onLoadingStarted instead, so the fake
            // ticker is not started for them.
            if (!isAssetSource()) {
                fakeProgress = 0;
                progressStopped = false;
                handler.post(fakeProgressRunnable);
            }
            // Only the disk copy is useful: the video bytes must land in the disk cache for
            // getDiskCache().get(url) to find them later, and an in-memory bitmap copy would serve
            // nothing.
            DisplayImageOptions.Builder options = ImageConfig.getDefaultImageOptions();
            options.cacheInMemory(false);
            options.cacheOnDisk(true);
            // A NonViewAware target lets the loader run without an ImageView; the request is kept
            // in a field so onDestroy can cancel it.
            currentLoadRequest = new NonViewAware(url, new ImageSize(300, 300), ViewScaleType.CROP);
            ImageLoader.getInstance().displayImage(url, currentLoadRequest, options.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Playback is not started here; only the decoding-error branch below starts
                    // it.
                    currentLoadRequest = null;
                    Log.e(TAG, "complete");
                    AdEvents.logDownloadState("succ");
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    Log.e(TAG, "start");
                    // Loader callbacks are not guaranteed to run on the main thread, so the bar
                    // mode is switched through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAssetSource()) {
                                progressBar.setIndeterminate(false);
                            } else {
                                progressBar.setIndeterminate(true);
                                progressText.setText(R.string.wallpaper_loading);
                            }
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, final View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    currentLoadRequest = null;
                    Log.e(TAG, "fail: " + failReason.getType());
                    // The loader writes the downloaded bytes to the disk cache before trying to
                    // decode them as an image; a video cannot decode, so a decoding error is taken
                    // as a finished download and the cached file is played.
                    if (failReason.getType().equals(FailReason.FailType.DECODING_ERROR)) {
                        Log.d(TAG, "download success");
                        AdEvents.logDownloadState("succ");
                        AdEvents.logDownloadSuccessTime((System.currentTimeMillis() - downloadStartTime) / 1000);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cache lookup can still come back null, in which case the
                                // progress UI is hidden and the download-failed dialog is shown.
                                File file = ImageLoader.getInstance().getDiskCache().get(url);
                                if (file != null) {
                                    WallpaperPrefs.getInstance().increaseClickCount();
                                    videoView.setVideoPath(file.getAbsolutePath());
                                    videoView.start();
                                    progressBar.setIndeterminate(true);
                                    progressText.setText(R.string.wallpaper_loading);
                                    updateApplyButtons();
                                } else {
                                    Log.e(TAG, "file null");
                                    // download failed
                                    AdEvents.logError("download_file_null");
                                    progressBar.setVisibility(View.GONE);
                                    progressText.setVisibility(View.GONE);
                                    // Showing the dialog is wrapped so an exception from it is
                                    // logged as an event instead of propagating.
                                    try {
                                        new DownloadFailedDialog(PPreviewActivity.this).show();
                                    } catch (Exception e) {
                                        AdEvents.logError("PPreviewActivity597");
                                    }
                                }
                            }
                        });

                    } else {
                        // Any other failure type counts as a failed download: the elapsed time is
                        // logged in whole seconds and the failure dialog is shown.
                        AdEvents.logDownloadFailTime((System.currentTimeMillis() - downloadStartTime) / 1000);
                        AdEvents.logDownloadState("failed");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                new DownloadFailedDialog(PPreviewActivity.this).show();
                            }
                        });
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    currentLoadRequest = null;
                    AdEvents.logDownloadState("cancel");
                    // Elapsed time is measured from downloadStartTime and logged in whole seconds,
                    // as in the other outcomes.
                    AdEvents.logDownloadCancelTime((System.currentTimeMillis() - downloadStartTime) / 1000);
                    Log.e(TAG, "cancel");
                }
            }, this::onDownloadProgress);
        } else {
            Log.e(TAG, "file exist: " + url);
            // The video path is set and started after a 200 ms delay, while the spinner and apply
            // buttons are set up immediately; for custom videos the passed url itself is the path.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCustom) {
                        videoView.setVideoPath(wallpaperInfo.getUrl());
                    } else {
                        videoView.setVideoPath(file.getAbsolutePath());
                    }
                    WallpaperPrefs.getInstance().increaseClickCount();
                    videoView.start();
                }
            }, 200);
            progressBar.setIndeterminate(true);
            progressText.setText(R.string.wallpaper_loading);
            updateApplyButtons();
        }
    }

    /**
     * Builds the label text; for example, 42 with sizeText set gives "42%" followed by a new line
     * and the size and downloading lines.
     */
    private String formatProgress(int progress) {
        StringBuilder sb = new StringBuilder();
        sb.append(progress).append("%");
        if (sizeText != null) {
            sb.append("\n").append(sizeText);
        }
        return sb.toString();
    }

    /**
     * A locked item with no sku cannot be bought on its own; the code treats it as
     * coin-unlockable, which decides between the free button and the apply/buy button in
     * updateApplyVisibility and updateApplyButtons.
     */
    private boolean isFreeItem() {
        return wallpaperInfo.isLocked() && TextUtils.isEmpty(wallpaperInfo.getSku());
    }

    private boolean isAssetSource() {
        return wallpaperInfo.getUrl().startsWith("assets");
    }

    /**
     * Converts loader byte counts to a whole percentage and posts it to the bar on the main
     * thread, never below what the fake ticker already showed.
     */
    private void onDownloadProgress(String imageUri, View view, final int current, final int total) {
        if (sizeText == null) {
            // The size text uses the total from the first callback only, followed by the
            // downloading line.
            sizeText = getString(R.string.wallpaper_property_size, Formatter.formatFileSize(this, total));
            sizeText += "\n" + getString(R.string.wallpaper_downloading);
        }
        // Multiplying by 100L keeps the product in long range: for current = 30,000,000 bytes the
        // int product 3,000,000,000 would overflow, while the long product gives 30 when total is
        // 100,000,000.
        final int progress = (int) (current * 100L / total);
        // Duplicate percentages return early, so the UI is posted at most once per percentage
        // point.
        if (lastProgress == progress) return;
        lastProgress = progress;
        Log.e(TAG, "progress: " + progress);

        if (!isAssetSource()) {
            // Keeps the bar from moving backwards: while the ticker shows 8%, real values up to 8
            // are dropped, and the first value above it, say 9, stops the ticker and takes over.
            if (progress <= fakeProgress) {
                return;
            }
            progressStopped = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                    progressText.setText(formatProgress(progress));
                }
            });
        }
    }

    /**
     * Free items, items whose own sku or the "premium" sku is owned, and items unlocked with coins
     * go straight to applyWallpaper; everything else starts a purchase of the item's sku.
     */
    private void onBuyClicked(View view) {
        if (!wallpaperInfo.isLocked()) {
            applyWallpaper();
            return;
        }
        boolean alreadyBought = billingProcessor.isPurchased(wallpaperInfo.getSku()) ||
                billingProcessor.isPurchased("premium") ||
                wallpaperInfo.isUnlocked();
        if (alreadyBought) {
            applyWallpaper();
            return;
        }
        Log.e(TAG, "sku: " + wallpaperInfo.getSku());
        AdEvents.logBuyClick(wallpaperInfo.getName());
        billingProcessor.purchase(this, wallpaperInfo.getSku());
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.no_billing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same ownership test as onBuyClicked, so the label matches what a tap will do;
     * isPurchased depends on billing state, which is why the billing callbacks call this again.
     */
    private void updateApplyButtonText() {
        if (!wallpaperInfo.isLocked()) {
            applyButton.setText(R.string.wallpaper_apply);
            return;
        }
        boolean alreadyBought = billingProcessor.isPurchased(wallpaperInfo.getSku()) ||
                billingProcessor.isPurchased("premium") ||
                wallpaperInfo.isUnlocked();
        if (alreadyBought) {
            applyButton.setText(R.string.wallpaper_apply);
        } else {
            applyButton.setText(R.string.buy_btn_desc);
        }
    }

    /**
     * The bottom bar is padded by the navigation bar height only on Lollipop and later, on a
     * tablet or in portrait, and not in multi-window mode; in every other case the padding is 0.
     */
    private void applyBottomPadding() {
        int padding = ScreenOrientationHelper.getNavigationBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The empty branch keeps the navigation bar height as the padding.
            if (getResources().getBoolean(R.bool.android_helpers_tablet_mode) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            } else {
                padding = 0;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                padding = 0;
            }
        } else {
            padding = 0;
        }

        bottomLayout.setPadding(0, 0, 0, padding);
    }

    /**
     * Wires exactly one control using the same test as updateApplyVisibility: the free (coin)
     * button for an unowned coin-unlockable item on a non-premium account, otherwise the apply/buy
     * button. onCreate sets no listener on either, so taps before this first runs do nothing.
     */
    private void updateApplyButtons() {
        if (isFreeItem() && !WallpaperPrefs.getInstance().isPremiumUser() && !wallpaperInfo.isUnlocked()) {
            applyFreeButton.setOnClickListener(freeApplyListener);
            applyFreeButton.setAlpha(1);
        } else {
            applyButton.setOnClickListener(view -> onBuyClicked(view));
            // Alpha is raised to 1 so the control appears fully opaque once it is wired.
            applyDivider.setAlpha(1);
        }
    }

    /**
     * Saves playback settings and installs the wallpaper; custom videos are set from their own
     * path, while other videos are first copied out of the disk cache by CopyWallpaperTask, which
     * sets the wallpaper when it finishes.
     */
    private void applyWallpaper() {
        if (applying) {
            return;
        }
        // The sound setting is written only for custom videos; downloaded ones keep the stored
        // value that onPrepared also reads.
        if (isCustom) {
            WallpaperPrefs.getInstance().setSoundOn(soundEnabled);
        }
        WallpaperPrefs.getInstance().setVideoSpeed(playbackSpeed);
        applying = true;
        AdEvents.logApply(wallpaperInfo.getName());
        if (isCustom) {
            String path = wallpaperInfo.getUrl();
            WallpaperPrefs.getInstance().setWallVideoPath(path);
            new VideoWallpaper().setLiveWallpaper(this, path);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(R.string.wallpaper_loading);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            String path = tempWallpaperPath;
            // Copies the cached download into tempWallpaperPath under the app's files directory
            // rather than using the cache entry; each apply runs the task on a newly created
            // cached thread pool.
            CopyWallpaperTask task = new CopyWallpaperTask(ImageLoader.getInstance().getDiskCache().get(url), new File(path), this);
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
        // then, the copy task will set the wallpaper
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax_preview);

        // Must be set before any CopyWallpaperTask reads it in onPostExecute.
        tempWallpaperPath = getFilesDir() + File.separator + "curr_wp";

        ScreenOrientationHelper.setOrientation(this, ScreenOrientationHelper.Orientation.PORTRAIT_ONLY);

        // BillingProcessor reports back through this activity's IBillingHandler methods; ownership
        // checks made before onBillingInitialized are repeated there.
        billingProcessor = new BillingProcessor(this, BillingConfig.getLicenseKey(), this);

        progressBar = findViewById(R.id.preview_progress);
        progressText = findViewById(R.id.preview_progress_str);
        applyDivider = findViewById(R.id.preview_apply_div);
        applyButton = findViewById(R.id.preview_apply_btn);
        applyFreeButton = findViewById(R.id.preview_apply_free_btn);
        TextView applyFreeText = findViewById(R.id.preview_apply_free_btn_str);
        noNetworkView = findViewById(R.id.preview_no_network);
        speedUpView = findViewById(R.id.preview_speed_up);
        slowDownView = findViewById(R.id.preview_slow_down);
        // MediaPlayer playback params exist only from API 23 (M), so older devices hide both speed
        // buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the player is prepared and are throttled by
                    // shouldThrottleClick; the same holds for the slow-down button.
                    if (mediaPlayer != null && shouldThrottleClick()) {
                        try {
                            PlaybackParams params = mediaPlayer.getPlaybackParams();
                            // Rounding to one decimal removes float drift: 1.2f + 0.1f gives about
                            // 1.3000001, and Math.round(13.000001) / 10.0f gives 1.3. A step from
                            // 2.9 to 3.0 is accepted because it is below 3.05, but 3.0 would step
                            // to 3.1 and is refused with a toast, so 3.0x is the highest speed.
                            float newSpeed = params.getSpeed() + 0.1f;
                            newSpeed = Math.round(newSpeed * 10) / 10.0f;
                            if (newSpeed < 3.05f) {
                                params.setSpeed(newSpeed);
                                mediaPlayer.setPlaybackParams(params);
                                playbackSpeed = newSpeed;
                                Toast.makeText(PPreviewActivity.this, newSpeed + "x", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PPreviewActivity.this, getString(R.string.high_speed_toast), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(PPreviewActivity.this, getString(R.string.change_speed_failed), Toast.LENGTH_SHORT).show();
                            AdEvents.logError("setSpeedFail");
                        }
                    }
                }
            });

            slowDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && shouldThrottleClick()) {
                        try {
                            PlaybackParams params = mediaPlayer.getPlaybackParams();
                            // A step from 0.3 to 0.2 is accepted, but 0.2 would step to 0.1, which
                            // is not above 0.1f, so 0.2x is the lowest speed.
                            float newSpeed = params.getSpeed() - 0.1f;
                            newSpeed = Math.round(newSpeed * 10) / 10.0f;
                            if (newSpeed > 0.1f) {
                                params.setSpeed(newSpeed);
                                mediaPlayer.setPlaybackParams(params);
                                playbackSpeed = newSpeed;
                                Toast.makeText(PPreviewActivity.this, newSpeed + "x", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PPreviewActivity.this, getString(R.string.low_speed_toast), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(PPreviewActivity.this, getString(R.string.change_speed_failed), Toast.LENGTH_SHORT).show();
                            AdEvents.logError("setSpeedFail");
                        }
                    }
                }
            });
        } else {
            slowDownView.setVisibility(View.GONE);
            speedUpView.setVisibility(View.GONE);
        }

        topAdContainer = findViewById(R.id.preview_top_ad_div);
        videoView = findViewById(R.id.preview_video);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Every playback error is logged; an extra code of Integer.MIN_VALUE is also
                // reported as unsupported media with a toast, and returning false leaves any
                // further handling to VideoView.
                AdEvents.logError("play_err3:" + what + "," + extra);
                if (extra == Integer.MIN_VALUE) {
                    AdEvents.logError("media_not_support3:" + url);
                    Toast.makeText(PPreviewActivity.this, getString(R.string.media_no_support), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The prepared player is kept so the speed and sound buttons can act on it;
                // looping keeps the preview running.
                mediaPlayer = mp;
                mp.setLooping(true);
                // Custom videos follow the on-screen sound toggle, downloaded ones follow the
                // stored sound preference.
                if (isCustom ? soundEnabled : WallpaperPrefs.getInstance().isSoundOn()) {
                    mp.setVolume(1, 1);
                } else {
                    mp.setVolume(0, 0);
                }
                // just stop progress indicator
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        bottomLayout = findViewById(R.id.preview_bottom);
        // The "url" extra selects the video and "is_custom" marks a user-picked file; without
        // extras, url and wallpaperInfo stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            isCustom = bundle.getBoolean("is_custom", false);
            // A custom video gets a Wallpaper that is unlocked, not locked and has an empty sku,
            // so isFreeItem is false and onBuyClicked applies directly; its url is then replaced
            // by the passed path, which loadVideo plays and applyWallpaper installs.
            if (isCustom) {
                Wallpaper.Builder builder = Wallpaper.builder();
                builder.name("custom");
                builder.url("http");
                builder.thumbUrl("http");
                builder.unlocked(true);
                builder.locked(false);
                builder.sku("");
                wallpaperInfo = builder.build();
                wallpaperInfo.setUrl(url);
                // The sound toggle is shown only for custom videos; flipping it changes the live
                // volume and icon, and the choice is saved to prefs only on apply.
                soundButton = findViewById(R.id.preview_sound_btn);
                soundButton.setVisibility(View.VISIBLE);
                soundEnabled = WallpaperPrefs.getInstance().isSoundOn();
                if (soundEnabled) {
                    soundButton.setImageResource(R.drawable.sound_on_icon);
                } else {
                    soundButton.setImageResource(R.drawable.sound_off_icon);
                }
                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before the player is prepared are ignored, so the flag and icon
                        // never change without the volume changing too.
                        if (mediaPlayer != null) {
                            soundEnabled = !soundEnabled;
                            if (soundEnabled) {
                                mediaPlayer.setVolume(1, 1);
                                soundButton.setImageResource(R.drawable.sound_on_icon);
                            } else {
                                mediaPlayer.setVolume(0, 0);
                                soundButton.setImageResource(R.drawable.sound_off_icon);
                            }
                        }
                    }
                });
            } else {
                // Downloaded items are looked up in the database by url, which supplies their lock
                // state, sku and unlock flag.
                wallpaperInfo = Database.getInstance(this).getWallpaper(url);
            }
        } else {
            AdEvents.logError("PPreviewActivity104");
            Log.e(TAG, "image url null!");
        }

        // Reads wallpaperInfo, so it has to follow the extras handling above.
        updateApplyVisibility();

        // setupTitleBar adds to the existing top margin, so it is called only once here.
        setupTitleBar(findViewById(R.id.preview_title_div));

        applyBottomPadding();

        // With at least one coin, the unlock runs either at once or after a confirmation dialog,
        // depending on the remote flag "unlock_confirm_dia"; with no coins a GetCoinDialog is
        // shown instead.
        freeApplyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CoinManager.getInstance().getCoins() > 0) {
                    if (FirebaseRemoteConfig.getInstance().getBoolean("unlock_confirm_dia")) {
                        new UnlockConfirmDialog(PPreviewActivity.this, new UnlockConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                unlockItem();
                            }
                        }).show();
                    } else {
                        unlockItem();
                    }
                } else {
                    GetCoinDialog dialog = new GetCoinDialog(PPreviewActivity.this, 2);
                    dialog.show();
                }
            }
        };

        WallpaperPrefs.getInstance().isPremiumUser();
        // For non-premium users, a counter in prefs is raised on each visit until it reaches the
        // remote value "pre_banner_ec_times"; from then on loadBanner is called unless the flag
        // "pre_banner_admob_first" is true. Interstitial and rewarded ads are preloaded on every
        // visit.
        if (!WallpaperPrefs.getInstance().isPremiumUser()) {
            int preBanTimes = WallpaperPrefs.getInstance().getPreBanTimes();
            if (preBanTimes >= (int) FirebaseRemoteConfig.getInstance().getLong("pre_banner_ec_times")) {
                if (!FirebaseRemoteConfig.getInstance().getBoolean("pre_banner_admob_first")) {
                    loadBanner();
                }
            } else {
                WallpaperPrefs.getInstance().setPreBanTimes(preBanTimes + 1);
            }
            loadInterstitialAd();
            loadRewardAd();
        }
    }

    private void loadBanner() {
    }

    /**
     * Ownership queries depend on initialized billing, so the label is refreshed here on the main
     * thread.
     */
    @Override
    public void onBillingInitialized() {
        Log.i(TAG, "billing inited");
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateApplyButtonText();
            }
        });
    }

    /**
     * The item's own sku only refreshes the label. "premium" marks the account premium, sets a
     * pending reward, rebuilds the apply controls and hides the top ad area. "ten_coins" adds ten
     * coins, posts AdStateEvent(false) and passes the purchase to ConsumePurchaseTask on a
     * background pool.
     */
    @Override
    public void onProductPurchased(String s, PurchaseInfo purchaseInfo) {
        Log.e(TAG, "purchase succ: " + s);
        if (wallpaperInfo.getSku().equals(s)) {
            AdEvents.logPurchase("succ: " + s);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateApplyButtonText();
                }
            });
        }
        if ("premium".equals(s)) {
            CoinManager.getInstance().setRewardPending(true);
            WallpaperPrefs.getInstance().setPremiumUser(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PPreviewActivity.this, getString(R.string.premium_succ), Toast.LENGTH_SHORT).show();
                    updateApplyVisibility();
                    updateApplyButtonText();
                    updateApplyButtons();
                    topAdContainer.setVisibility(View.GONE);
                }
            });
        } else if ("ten_coins".equals(s)) {
            CoinManager.getInstance().addCoins(10);
            EventBus.getDefault().post(new AdStateEvent(false));
            ConsumePurchaseTask task = new ConsumePurchaseTask(billingProcessor, s);
            task.executeOnExecutor(Executors.newCachedThreadPool());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PPreviewActivity.this, getString(R.string.premium_succ), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        // Every error code except 1 is logged as a purchase event.
        if (errorCode != 1) {
            AdEvents.logPurchase(String.valueOf(errorCode));
        }
        Log.e(TAG, "billing error: " + errorCode);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e(TAG, "purchase restored");
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateApplyButtonText();
            }
        });
    }

    /**
     * Releases billing, resets WallpapersAdapter.clickable to true, and cancels any download still
     * running before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        WallpapersAdapter.clickable = true;
        if (currentLoadRequest != null) {
            ImageLoader.getInstance().cancelDisplayTask(currentLoadRequest);
        }
        super.onDestroy();
    }

    /**
     * Starts an interstitial load only when none is ready, logging the load under "back_p".
     */
    private void loadInterstitialAd() {
        if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
            AdEvents.logAdLoad("back_p");
            Log.e(TAG, "load int ad.pre...");
        } else {
            Log.e(TAG, "have ad..do nothing.pre.");
        }
    }

    /**
     * Starts a rewarded-video load only when none is available, logged the same way as the
     * interstitial.
     */
    private void loadRewardAd() {
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
            AdEvents.logAdLoad("back_p");
            Log.e(TAG, "load reward ad....");
        } else {
            Log.e(TAG, "have reward ad..do nothing..");
        }
    }

    /**
     * Records the unlock in the database and on wallpaperInfo before the update calls, because
     * they read isUnlocked; it also sets the url as CoinManager's pending token and spends one
     * coin. The remote flag "unlock_auto_apply" then decides between applying at once and showing
     * a toast.
     */
    private void unlockItem() {
        Database.getInstance(PPreviewActivity.this).setWallpaperUnlocked(wallpaperInfo.getUrl(), true);
        CoinManager.getInstance().setPendingToken(wallpaperInfo.getUrl());
        CoinManager.getInstance().spendCoins(1);
        wallpaperInfo.setUnlocked(true);
        updateApplyVisibility();
        updateApplyButtonText();
        updateApplyButtons();
        if (FirebaseRemoteConfig.getInstance().getBoolean("unlock_auto_apply")) {
            applyWallpaper();
        } else {
            Toast.makeText(PPreviewActivity.this, getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows either the free (coin) button or the apply/buy area, never both, using the same test
     * as updateApplyButtons.
     */
    private void updateApplyVisibility() {
        if (isFreeItem() && !WallpaperPrefs.getInstance().isPremiumUser() && !wallpaperInfo.isUnlocked()) {
            applyFreeButton.setVisibility(View.VISIBLE);
            applyDivider.setVisibility(View.GONE);
        } else {
            applyDivider.setVisibility(View.VISIBLE);
            applyFreeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered only between onStart and onStop while this activity is registered; events of type
     * 2 start a purchase of the given product id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoBuyEvent(PurchaseEvent event) {
        if (event.type == 2) {
            billingProcessor.purchase(this, event.productId);
        }
    }

    /**
     * Accepts a change only if more than 360 ms passed since the last accepted one; taps at 0, 200
     * and 400 ms accept the first and third. Math.abs keeps the test working if the clock is set
     * back.
     */
    private boolean shouldThrottleClick() {
        long currTime = System.currentTimeMillis();
        if (Math.abs(currTime - lastSpeedChangeTime) > 360) {
            lastSpeedChangeTime = currTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * On Lollipop and later, pushes the title area down by the status bar height, added to its
     * current top margin.
     */
    public void setupTitleBar(View statusView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = ScreenOrientationHelper.getStatusBarHeight(this);
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            statusParams.setMargins(statusParams.leftMargin, statusParams.topMargin + height, statusParams.rightMargin, statusParams.bottomMargin);
        }
    }

    /**
     * Pauses the preview and tells IronSource the activity is paused; canPause guards against
     * pausing a player that cannot pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
        if (videoView.canPause()) {
            videoView.pause();
        }
    }

    /**
     * Restarts playback on every resume, but loadVideo runs only on the first one, so coming back
     * from a dialog or another screen does not start a second download. The pending flag is
     * cleared before applyWallpaper so a pending apply runs once. A ResumeEvent is posted on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        videoView.start();
        if (pendingApply) {
            pendingApply = false;
            applyWallpaper();
        }
        if (!hasLoaded) {
            hasLoaded = true;
            loadVideo(url);
        }
        EventBus.getDefault().post(new ResumeEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit EventBus delivery to the visible
        // period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the cached video into tempWallpaperPath off the main thread and then sets the
     * wallpaper from onPostExecute; the activity is held through a WeakReference so the task does
     * not keep a closed screen in memory.
     */
    private static class CopyWallpaperTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<PPreviewActivity> activityRef;
        private File sourceFile;
        private File destFile;
        private long startTime;

        CopyWallpaperTask(File sourceFile, File destFile, PPreviewActivity activity) {
            this.destFile = destFile;
            this.sourceFile = sourceFile;
            activityRef = new WeakReference<>(activity);
            // The start time is taken at construction, so the logged copy time includes any wait
            // before the task runs.
            startTime = System.currentTimeMillis();
        }

        /**
         * Overwrites destFile (append false) in 1 KB chunks until read reports end of stream; the
         * nested finally blocks close the input even if opening the output throws.
         */
        public void copyFile(File sourceFile, File destFile) throws IOException {
            InputStream in = new FileInputStream(sourceFile);
            try {
                OutputStream out = new FileOutputStream(destFile, false);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                copyFile(sourceFile, destFile);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The activity may already be gone; the progress UI is hidden only when it is still
            // alive.
            PPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.progressText.setVisibility(View.INVISIBLE);
            }
            // On success the path preference is saved even without a live activity, but the
            // wallpaper is set only when one exists.
            if (success) {
                AdEvents.logCopyTime(System.currentTimeMillis() - startTime);
                WallpaperPrefs.getInstance().setWallVideoPath(tempWallpaperPath);
                VideoWallpaper wallpaper = new VideoWallpaper();
                if (activity != null) {
                    wallpaper.setLiveWallpaper(activity, tempWallpaperPath);
                }
            } else {
                // When the copy fails, the cached file itself is used: its path is saved and set
                // as the wallpaper, provided the activity is still alive.
                Log.e(TAG, "copy err, try src file");
                AdEvents.logError("copy_v_err");
                // try directly load
                if (activity != null) {
                    String dst = sourceFile.getAbsolutePath();
                    WallpaperPrefs.getInstance().setWallVideoPath(dst);
                    VideoWallpaper wallpaper = new VideoWallpaper();
                    wallpaper.setLiveWallpaper(activity, dst);
                }
            }
        }
    }

}
