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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.ironsource.mediationsdk.IronSource;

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

public class PPreviewActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private static final String TAG = "PPreview";
    public static String tempWallpaperPath = null;
    private View speedUpView, slowDownView;
    private ImageView soundButton;
    private e.a.a.c.a_2 videoView;
    private LinearLayout bottomLayout;
    private TextView applyButton;
    private View applyDivider;
    private View applyFreeButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private MediaPlayer mediaPlayer;
    private BillingProcessor billingProcessor;
    private b.h.a.b.n.c_2 currentLoadRequest;
    private long downloadStartTime;
    private String url = null;
    private boolean hasLoaded;
    private Handler handler = new Handler();
    private e.a.a.d.a.d.j wallpaperInfo;
    private boolean applying = false;
    private View noNetworkView;
    private FrameLayout topAdContainer;
    private boolean pendingApply;
    private boolean soundEnabled;
    private boolean isCustom;
    private View.OnClickListener freeApplyListener;
    private long lastSpeedChangeTime = 0;
    private int fakeProgress;
    private boolean progressStopped;
    private int lastProgress = 0;
    private String sizeText = null;
    private float playbackSpeed = 1.0f;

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

    private void loadVideo(String url) {
        File file = b.h.a.b.d_2.k().j().get(url);
        if ((file == null || !file.exists()) && !isCustom) {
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
            if (!isAssetSource()) {
                fakeProgress = 0;
                progressStopped = false;
            }
            b.h.a.b.c_2.b_2 options = ImageConfig.getDefaultImageOptions();
            options.v(false);
            options.w(true);
            currentLoadRequest = new b.h.a.b.n.c_2(url, new b.h.a.b.j.e_2(300, 300), b.h.a.b.j.h_2.CROP);
            b.h.a.b.d_2.k().i(url, currentLoadRequest, options.u(), new b.h.a.b.o.c_2() {
                @Override
                public void a(String s, View view, Bitmap bitmap) {
                    currentLoadRequest = null;
                    Log.e(TAG, "complete");
                    AdEvents.logDownloadState("succ");
                }

                @Override
                public void b(String s, View view) {
                    super.b(s, view);
                    Log.e(TAG, "start");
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
                public void c(String imageUri, final View view, b.h.a.b.j.b_2 failReason) {
                    super.c(imageUri, view, failReason);
                    currentLoadRequest = null;
                    Log.e(TAG, "fail: " + failReason.a());
                    if (failReason.a().equals(b.h.a.b.j.b_2.a_2.DECODING_ERROR)) {
                        Log.d(TAG, "download success");
                        AdEvents.logDownloadState("succ");
                        AdEvents.logDownloadSuccessTime((System.currentTimeMillis() - downloadStartTime) / 1000);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                File file = b.h.a.b.d_2.k().j().get(url);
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
                                    try {
                                        new DownloadFailedDialog(PPreviewActivity.this).show();
                                    } catch (Exception e) {
                                        AdEvents.logError("PPreviewActivity597");
                                    }
                                }
                            }
                        });

                    } else {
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
                public void d(String imageUri, View view) {
                    super.d(imageUri, view);
                    currentLoadRequest = null;
                    AdEvents.logDownloadState("cancel");
                    AdEvents.logDownloadCancelTime((System.currentTimeMillis() - downloadStartTime) / 1000);
                    Log.e(TAG, "cancel");
                }
            }, this::onDownloadProgress);
        } else {
            Log.e(TAG, "file exist: " + url);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCustom) {
                        videoView.setVideoPath(wallpaperInfo.l());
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

    private String formatProgress(int progress) {
        StringBuilder sb = new StringBuilder();
        sb.append(progress).append("%");
        if (sizeText != null) {
            sb.append("\n").append(sizeText);
        }
        return sb.toString();
    }

    private boolean isFreeItem() {
        return wallpaperInfo.o() && TextUtils.isEmpty(wallpaperInfo.j());
    }

    private boolean isAssetSource() {
        return wallpaperInfo.l().startsWith("assets");
    }

    private void onDownloadProgress(String imageUri, View view, final int current, final int total) {
        if (sizeText == null) {
            sizeText = getString(R.string.wallpaper_property_size, e.a.a.d.a.c.p.d(total));
            sizeText += "\n" + getString(R.string.wallpaper_downloading);
        }
        final int progress = current * 100 / total;
        if (lastProgress == progress) return;
        lastProgress = progress;
        Log.e(TAG, "progress: " + progress);

        if (!isAssetSource()) {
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

    private void onBuyClicked(View view) {
        if (!wallpaperInfo.o()) {
            applyWallpaper();
            return;
        }
        boolean alreadyBought = billingProcessor.T(wallpaperInfo.j()) ||
                billingProcessor.T("premium") ||
                wallpaperInfo.m();
        if (alreadyBought) {
            applyWallpaper();
            return;
        }
        Log.e(TAG, "sku: " + wallpaperInfo.j());
        AdEvents.logBuyClick(wallpaperInfo.h());
        billingProcessor.X(this, wallpaperInfo.j());
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.no_billing, Toast.LENGTH_LONG).show();
        }
    }

    private void updateApplyButtonText() {
        if (!wallpaperInfo.o()) {
            applyButton.setText(R.string.wallpaper_apply);
            return;
        }
        boolean alreadyBought = billingProcessor.T(wallpaperInfo.j()) ||
                billingProcessor.T("premium") ||
                wallpaperInfo.m();
        if (alreadyBought) {
            applyButton.setText(R.string.wallpaper_apply);
        } else {
            applyButton.setText(R.string.buy_btn_desc);
        }
    }

    private void applyBottomPadding() {
        int padding = b.b.a.a.b.k.c(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

    private void updateApplyButtons() {
        if (isFreeItem() && !WallpaperPrefs.getInstance().isPremiumUser() && !wallpaperInfo.m()) {
            applyFreeButton.setOnClickListener(freeApplyListener);
            applyFreeButton.setAlpha(1);
        } else {
            applyButton.setOnClickListener(view -> onBuyClicked(view));
            applyDivider.setAlpha(1);
        }
    }

    private void applyWallpaper() {
        if (applying) {
            return;
        }
        if (isCustom) {
            WallpaperPrefs.getInstance().setSoundOn(soundEnabled);
        }
        WallpaperPrefs.getInstance().setVideoSpeed(playbackSpeed);
        applying = true;
        AdEvents.logApply(wallpaperInfo.h());
        if (isCustom) {
            String path = wallpaperInfo.l();
            WallpaperPrefs.getInstance().setWallVideoPath(path);
            new VideoWallpaper().setLiveWallpaper(this, path);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(R.string.wallpaper_loading);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            String path = tempWallpaperPath;
            CopyWallpaperTask task = new CopyWallpaperTask(b.h.a.b.d_2.k().j().get(url), new File(path), this);
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
        // then, the copy task will set the wallpaper
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax_preview);

        tempWallpaperPath = getFilesDir() + File.separator + "curr_wp";

        b.b.a.a.b.k.f(this, b.b.a.a.b.k.b_2.PORTRAIT_ONLY);

        billingProcessor = new BillingProcessor(this, e.a.a.b.a_2.b(), this);

        progressBar = findViewById(R.id.preview_progress);
        progressText = findViewById(R.id.preview_progress_str);
        applyDivider = findViewById(R.id.preview_apply_div);
        applyButton = findViewById(R.id.preview_apply_btn);
        applyFreeButton = findViewById(R.id.preview_apply_free_btn);
        TextView applyFreeText = findViewById(R.id.preview_apply_free_btn_str);
        noNetworkView = findViewById(R.id.preview_no_network);
        speedUpView = findViewById(R.id.preview_speed_up);
        slowDownView = findViewById(R.id.preview_slow_down);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && shouldThrottleClick()) {
                        try {
                            PlaybackParams params = mediaPlayer.getPlaybackParams();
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
                mediaPlayer = mp;
                mp.setLooping(true);
                if (WallpaperPrefs.getInstance().isSoundOn()) {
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
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            isCustom = bundle.getBoolean("is_custom", false);
            if (isCustom) {
                e.a.a.d.a.d.j.b_2 builder = e.a.a.d.a.d.j.a();
                builder.j("custom");
                builder.p("http");
                builder.o("http");
                builder.k(true);
                builder.l(false);
                builder.n("");
                wallpaperInfo = builder.c();
                wallpaperInfo.y(url);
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
                wallpaperInfo = e.a.a.d.a.b.a_2.q(this).H(url);
            }
        } else {
            AdEvents.logError("PPreviewActivity104");
            Log.e(TAG, "image url null!");
        }

        updateApplyVisibility();

        setupTitleBar(findViewById(R.id.preview_title_div));

        applyBottomPadding();

        freeApplyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CoinManager.getInstance().getCoins() > 0) {
                    if (b.f.b.g.a_2.e().c("unlock_confirm_dia")) {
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
        if (!WallpaperPrefs.getInstance().isPremiumUser()) {
            int preBanTimes = WallpaperPrefs.getInstance().getPreBanTimes();
            if (preBanTimes >= (int) b.f.b.g.a_2.e().f("pre_banner_ec_times")) {
                if (!b.f.b.g.a_2.e().c("pre_banner_admob_first")) {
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

    @Override
    public void p() {
        Log.i(TAG, "billing inited");
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateApplyButtonText();
            }
        });
    }

    @Override
    public void onProductPurchased(String s, PurchaseInfo purchaseInfo) {
        Log.e(TAG, "purchase succ: " + s);
        if (wallpaperInfo.j().equals(s)) {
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
            EventBus.c().k(new AdStateEvent(false));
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
    public void onBillingError(int i, Throwable throwable) {
        if (i != 1) {
            AdEvents.logPurchase(String.valueOf(i));
        }
        Log.e(TAG, "billing error: " + i);
    }

    @Override
    public void i() {
        Log.e(TAG, "purchase restored");
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateApplyButtonText();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.Z();
        }
        e.a.a.d.a.a.c_2.b_4 = true;
        if (currentLoadRequest != null) {
            b.h.a.b.d_2.k().b(currentLoadRequest);
        }
        super.onDestroy();
    }

    private void loadInterstitialAd() {
        if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
            AdEvents.logAdLoad("back_p");
            Log.e(TAG, "load int ad.pre...");
        } else {
            Log.e(TAG, "have ad..do nothing.pre.");
        }
    }

    private void loadRewardAd() {
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
            AdEvents.logAdLoad("back_p");
            Log.e(TAG, "load reward ad....");
        } else {
            Log.e(TAG, "have reward ad..do nothing..");
        }
    }

    private void unlockItem() {
        e.a.a.d.a.b.a_2.q(PPreviewActivity.this).o(wallpaperInfo.l(), true);
        CoinManager.getInstance().setPendingToken(wallpaperInfo.l());
        CoinManager.getInstance().spendCoins(1);
        wallpaperInfo.r(true);
        updateApplyVisibility();
        updateApplyButtonText();
        updateApplyButtons();
        if (b.f.b.g.a_2.e().c("unlock_auto_apply")) {
            applyWallpaper();
        } else {
            Toast.makeText(PPreviewActivity.this, getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateApplyVisibility() {
        if (isFreeItem() && !WallpaperPrefs.getInstance().isPremiumUser() && !wallpaperInfo.m()) {
            applyFreeButton.setVisibility(View.VISIBLE);
            applyDivider.setVisibility(View.GONE);
        } else {
            applyDivider.setVisibility(View.VISIBLE);
            applyFreeButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoBuyEvent(PurchaseEvent event) {
        if (event.type == 2) {
            billingProcessor.X(this, event.sku);
        }
    }

    private boolean shouldThrottleClick() {
        long currTime = System.currentTimeMillis();
        if (Math.abs(currTime - lastSpeedChangeTime) > 360) {
            lastSpeedChangeTime = currTime;
            return true;
        } else {
            return false;
        }
    }

    public void setupTitleBar(View statusView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = b.b.a.a.b.k.e(this);
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            statusParams.setMargins(statusParams.leftMargin, statusParams.topMargin + height, statusParams.rightMargin, statusParams.bottomMargin);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
        if (videoView.canPause()) {
            videoView.pause();
        }
    }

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
        EventBus.c().k(new ResumeEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.c().o(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.c().q(this);
    }

    private static class CopyWallpaperTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<PPreviewActivity> activityRef;
        private File sourceFile;
        private File destFile;
        private long startTime;

        CopyWallpaperTask(File sourceFile, File destFile, PPreviewActivity activity) {
            this.destFile = destFile;
            this.sourceFile = sourceFile;
            activityRef = new WeakReference<>(activity);
            startTime = System.currentTimeMillis();
        }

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
            PPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.progressText.setVisibility(View.INVISIBLE);
            }
            if (success) {
                AdEvents.logCopyTime(System.currentTimeMillis() - startTime);
                WallpaperPrefs.getInstance().setWallVideoPath(tempWallpaperPath);
                VideoWallpaper wallpaper = new VideoWallpaper();
                if (activity != null) {
                    wallpaper.setLiveWallpaper(activity, tempWallpaperPath);
                }
            } else {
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
