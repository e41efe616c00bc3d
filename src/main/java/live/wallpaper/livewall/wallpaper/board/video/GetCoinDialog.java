/*
 * Offers the user ways to earn or buy coins in a full-width dialog: watching a rewarded ad, buying
 * a coin pack or premium, and sharing. Buy and premium clicks are handed off as PurchaseEvents on
 * the EventBus. The ad click runs requestAdReward, which tries an IronSource rewarded video first,
 * then, depending on remote flags, an interstitial or a free coin after enough failed clicks.
 * Coins are granted through addCoinOnResume, either directly or when a RewardEvent arrives, and
 * the coin label and a deferred toast follow the shared counters in CoinManager. The dialog only
 * receives bus events between onStart and onStop.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.ironsource.mediationsdk.IronSource;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.PurchaseEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.ResumeEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.RewardEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.RewardRequestEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//coin dialog
public class GetCoinDialog extends Dialog {
    /**
     * Caller-supplied origin value; it is only forwarded unchanged inside both PurchaseEvents.
     */
    private int source;
    private TextView coinCountStr;
    private View dialogVideoBtn;
    private View dialogBuyBtn;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the dialog; refreshCoinCount uses it to queue label updates there.
     */
    private Handler handler = new Handler();
    private View dialogProBtn;
    private View shareBtn;
    private boolean justAddCoin = false;//show the coin-added toast on next resume
    /**
     * Time of the last accepted ad-button click, in wall-clock milliseconds; zero lets the first
     * click through.
     */
    private long lastClickTime = 0;
    /**
     * Failed ad attempts counted toward the just_add_coin free coin; kept only in this dialog
     * instance, so a new dialog starts from zero, and reset whenever a coin is granted.
     */
    private long clickCount = 0;

    public GetCoinDialog(Context context, int source) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_get_coin);
        this.source = source;
        // The current window attributes are copied first so theme settings survive; only width
        // (full screen width) and height (fit content) are overridden.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        dialogVideoBtn = findViewById(R.id.coin_video_btn);
        dialogBuyBtn = findViewById(R.id.coin_buy_btn);
        dialogProBtn = findViewById(R.id.coin_pro_btn);
        shareBtn = findViewById(R.id.coin_share_btn);

        // The share option shows only while CoinManager reports no earlier share and the remote
        // flag show_reward_share_btn is on; otherwise it is removed from the layout entirely.
        if (!CoinManager.getInstance().isShared() && FirebaseRemoteConfig.getInstance().getBoolean("show_reward_share_btn")) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareDialog(getContext(), true).show();
                    AdEvents.logCoinDialogClick("share");
                    GetCoinDialog.this.dismiss();
                }
            });
        } else {
            shareBtn.setVisibility(View.GONE);
        }

        dialogVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 500 ms of the last accepted one are dropped and only logged.
                if (isClickAllowed()) {
                    AdEvents.logCoinDialogClick("ad");
                    // The daily request cap is checked only when resetDailyIfNewDay returns true;
                    // when it returns false the ad request goes ahead without the cap check.
                    if (CoinManager.getInstance().resetDailyIfNewDay()) {
                        if (CoinManager.getInstance().isReqTimesLimitReached()) {
                            Log.e("GetCoinDialog", "over limit times, no request");
                            AdEvents.logLimitReached("rew_int");
                            Toast.makeText(getContext(), getContext().getString(R.string.no_video), Toast.LENGTH_SHORT).show();
                        } else {
                            requestAdReward();
                        }
                    } else {
                        requestAdReward();
                    }
                } else {
                    Log.e("GetCoinDialog", "click too fast");
                }
            }
        });

        dialogBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEvents.logCoinDialogClick("buy");
                // The purchase itself is left to whichever subscriber handles PurchaseEvent; the
                // dialog dismisses itself right after the post.
                EventBus.getDefault().post(new PurchaseEvent(source, "ten_coins"));
                GetCoinDialog.this.dismiss();
            }
        });

        dialogProBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEvents.logCoinDialogClick("pro");
                EventBus.getDefault().post(new PurchaseEvent(source, "premium"));
                GetCoinDialog.this.dismiss();
            }
        });

        coinCountStr = findViewById(R.id.dialog_coin_count_str);
        refreshCoinCount();
    }

    /**
     * Accepts a click only if more than 500 ms separate it from the last accepted one, and only
     * then moves lastClickTime, so rejected clicks do not extend the window. Math.abs means a
     * clock set back by over 500 ms still lets a click through. Example: accepted at 1000, a click
     * at 1400 is rejected, a click at 1501 is accepted.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) > 500) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    private void refreshCoinCount() {
        // The coin total is read when the queued runnable runs, not when refresh is called, so the
        // label shows the latest value in CoinManager.
        handler.post(new Runnable() {
            @Override
            public void run() {
                coinCountStr.setText("x" + CoinManager.getInstance().getCoins());
            }
        });
    }

    /**
     * Shared coin-granting step for every reward path: counts the grant against today's request
     * total, adds exactly one coin, posts AdStateEvent(false), and sets justAddCoin so the next
     * ResumeEvent shows the confirmation toast.
     */
    private void  addCoinOnResume(){
        clickCount = 0;
        CoinManager.getInstance().incrementTodayReqTimes();
        CoinManager.getInstance().addCoins(1);
        EventBus.getDefault().post(new AdStateEvent(false));
        justAddCoin = true;
        refreshCoinCount();
    }

    /**
     * Returns true only when IronSource has a rewarded video ready and the placement named by
     * remote config reward_ad_name is not capped; then the video is shown and the coin comes later
     * through onReward. When no video is ready it also starts a load so a later click may succeed.
     */
    private boolean showRewardedVideoAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            String rewardName = FirebaseRemoteConfig.getInstance().getString("reward_ad_name");
            boolean capped = IronSource.isRewardedVideoPlacementCapped(rewardName);
            if (!capped) {
                Log.e("GetCoinDialog", "show reward ad");
                IronSource.showRewardedVideo(FirebaseRemoteConfig.getInstance().getString("reward_ad_name"));
                return true;
            } else {
                AdEvents.logAdMiss("back_c");
                Log.e("GetCoinDialog", "reward ad capped.");
            }
        } else {
            loadRewardedVideoAd();
            AdEvents.logAdMiss("back_c");
            Log.e("GetCoinDialog", "reward ad not ready...try to get one...");
        }
        return false;
    }

    /**
     * Same pattern as showRewardedVideoAd for the interstitial placement named by
     * pre_back_ad_name: true only when one is ready and uncapped, with a load started when none is
     * ready.
     */
    private boolean showInterstitialAd() {
        if (IronSource.isInterstitialReady()) {
            String adName = FirebaseRemoteConfig.getInstance().getString("pre_back_ad_name");
            boolean capped = IronSource.isInterstitialPlacementCapped(adName);
            if (!capped) {
                Log.e("GetCoinDialog", "show int ad");
                IronSource.showInterstitial(FirebaseRemoteConfig.getInstance().getString("pre_back_ad_name"));
                return true;
            } else {
                AdEvents.logInterCapped("back_c");
                Log.e("GetCoinDialog", "int ad capped.");
            }
        } else {
            loadInterstitialAd();
            AdEvents.logAdMiss("back_c");
            Log.e("GetCoinDialog", "ad not ready...try to get one...");
        }
        return false;
    }

    /**
     * Tries reward sources in order: rewarded video; then, if the network is up, an interstitial
     * when is_inter_as_reward is on; then the click-counted free coin when just_add_coin is on;
     * otherwise it only shows the preparing-video toast.
     */
    private void requestAdReward() {
        // Posted before any show attempt, so subscribers hear of every accepted request, including
        // ones that end with no ad.
        EventBus.getDefault().post(new RewardRequestEvent());

        boolean showRewardOpenSuccess = showRewardedVideoAd();
        if (!showRewardOpenSuccess) {
            Log.d("GetCoinDialog", "no video ad, try show inter ad");
            // Without a network no fallback is tried: the user sees the network-failed toast and
            // clickCount stays unchanged.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                AdEvents.logEvent("v_ad_no_net");
                Toast.makeText(getContext(), getContext().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            AdEvents.logEvent("no_any_reward_ad_to_show");
            boolean jumpInter = false;
            if (FirebaseRemoteConfig.getInstance().getBoolean("is_inter_as_reward")) {
                jumpInter = showInterstitialAd();
            }
            // An interstitial grants the coin as soon as it is shown, not when it closes; the
            // toast waits for the next ResumeEvent via justAddCoin.
            if (jumpInter) {
                addCoinOnResume();
                AdEvents.logInterAsReward();
            } else {
                if (FirebaseRemoteConfig.getInstance().getBoolean("just_add_coin")) {
                    boolean overFreeCoinLimits = false;
                    // Same rule as the ad button: the free-coin limit is consulted only when
                    // resetDailyIfNewDay returns true.
                    if (CoinManager.getInstance().resetDailyIfNewDay()) {
                        if (CoinManager.getInstance().isFreeCoinLimitReached()) {
                            //over limite times, can do nothing
                            Toast.makeText(getContext(), getContext().getString(R.string.no_video), Toast.LENGTH_SHORT).show();
                            overFreeCoinLimits = true;
                        }
                    }

                    if (!overFreeCoinLimits) {
                        clickCount++;
                        // Example with just_add_coin_cli_times = 3: the first and second failed
                        // attempts show the preparing toast, and the third grants a coin and
                        // resets the count. A remote value of 0 or 1 grants on every attempt,
                        // since clickCount is at least 1 here.
                        if (clickCount >= FirebaseRemoteConfig.getInstance().getLong("just_add_coin_cli_times")) {
                            clickCount = 0;
                            CoinManager.getInstance().incrementTodayFreeCoin();
                            addCoinOnResume();

                            //show toast
                            Toast.makeText(getContext(), getContext().getString(R.string.one_coin_added), Toast.LENGTH_SHORT).show();

                        } else {
                            Log.d("GetCoinDialog", "no ad cli add 1, do nothing");
                            Toast.makeText(getContext(), getContext().getString(R.string.preparing_video), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.preparing_video), Toast.LENGTH_SHORT).show();
                    AdEvents.logEvent("preparingAd");
                }
            }
        }
    }

    private void loadInterstitialAd() {
        // Starts a load only when no interstitial is ready already.
        boolean canLoad = !IronSource.isInterstitialReady();
        if (canLoad) {
            IronSource.loadInterstitial();
            AdEvents.logInterLoad("back_c");
            Log.e("GetCoinDialog", "load int ad....");
        } else {
            Log.e("GetCoinDialog", "have ad..do nothing..");
        }
    }

    private void loadRewardedVideoAd() {
        boolean canLoad = !IronSource.isRewardedVideoAvailable();
        if (canLoad) {
            IronSource.loadRewardedVideo();
            AdEvents.logAdMiss("back_c");
            Log.e("GetCoinDialog", "load reward ad..in dialog..");
        } else {
            Log.e("GetCoinDialog", "have reward ad..do nothing..in dialog..");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Runs on the main thread for each ResumeEvent; the toast appears at most once per grant
     * because the flag is cleared first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResume(ResumeEvent event) {
        if (justAddCoin) {
            justAddCoin = false;
            //show toast
            Toast.makeText(getContext(), getContext().getString(R.string.one_coin_added), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReward(RewardEvent event) {
        Log.e("GetCoinDialog", "onReward event");
        addCoinOnResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; a RewardEvent posted while the dialog is stopped does not
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so the bus keeps no reference to a stopped
        // dialog.
        EventBus.getDefault().unregister(this);
    }
}
