package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the ironSource ad SDK (an ad network that can't be reached here): once init has
 * run, a load fills at once; a show runs the listener's callbacks as a watched ad would. No
 * placement is capped.
 */
public class IronSource {

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean initialized;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        initialized = true;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * onInterstitialAdReady runs inside this call, before loadInterstitial returns, while the SDK
     * reports a load later, once the ad has come from the network.
     */
    public static void loadInterstitial() {
        if (!initialized) return;
        interstitialReady = true;
        if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        return false;
    }

    /**
     * Plays even when nothing was loaded and never calls onInterstitialAdShowFailed, which the SDK
     * calls when no ad is ready.
     */
    public static void showInterstitial(String placementName) {
        interstitialReady = false;
        if (interstitialListener == null) return;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static void loadRewardedVideo() {
        if (!initialized) return;
        rewardedVideoAvailable = true;
        if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    public static void showRewardedVideo(String placementName) {
        rewardedVideoAvailable = false;
        if (rewardedVideoListener == null) return;
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    /**
     * Does nothing here, while the SDK expects these calls from each activity's lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
