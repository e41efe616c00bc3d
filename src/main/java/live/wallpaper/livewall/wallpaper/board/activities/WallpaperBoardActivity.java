/*
 * Hosts the app's main screen: a navigation drawer that swaps four content fragments, plus the
 * billing, ads, remote configuration and rating prompts around them. onCreate builds everything in
 * order: theme, views, billing, a remote config fetch, the drawer and header, the starting
 * fragment, the license check, then ads and rate dialogs. The drawer menu records a target
 * position, and the switch happens only once the drawer has closed. onResume decides whether to
 * show a back interstitial, using the premium flag from billing callbacks and click counts kept in
 * WallpaperPrefs. EventBus is registered only between onStart and onStop, so purchase and
 * reward-button events are handled only in that window.
 */
package live.wallpaper.livewall.wallpaper.board.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import helpers.kit.core.common.licenses.LicenseHelper;
import helpers.kit.core.common.permissions.PermissionCode;
import helpers.kit.core.common.utils.ColorHelper;
import helpers.kit.core.common.utils.ContainerHelper;
import helpers.kit.core.common.utils.DrawableHelper;
import helpers.kit.core.common.utils.NavigationViewHelper;
import helpers.kit.core.common.utils.ScreenOrientationHelper;

import java.io.File;
import java.util.concurrent.Executors;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.activities.callbacks.ConfigurationProvider;
import live.wallpaper.livewall.wallpaper.board.activities.configurations.ActivityConfiguration;
import live.wallpaper.livewall.wallpaper.board.fragments.AboutFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.CollectionFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.FavoritesFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.SettingsFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.dialogs.InAppBillingFragment;
import live.wallpaper.livewall.wallpaper.board.services.WallpaperBoardService;
import live.wallpaper.livewall.wallpaper.board.utils.ActivityHelper;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;
import live.wallpaper.livewall.wallpaper.board.utils.ImageConfig;
import live.wallpaper.livewall.wallpaper.board.utils.listeners.ActionCallback;
import live.wallpaper.livewall.wallpaper.board.utils.views.HeaderView;
import live.wallpaper.livewall.wallpaper.board.video.AdEvents;
import live.wallpaper.livewall.wallpaper.board.video.CoinManager;
import live.wallpaper.livewall.wallpaper.board.video.ConsumePurchaseTask;
import live.wallpaper.livewall.wallpaper.board.video.GetProDialog;
import live.wallpaper.livewall.wallpaper.board.video.NoNetworkDialog;
import live.wallpaper.livewall.wallpaper.board.video.RatePopDialog;
import live.wallpaper.livewall.wallpaper.board.video.SuperRateDialog;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.CoinVisibilityEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.PurchaseEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.ResumeEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.RewardEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.RewardRequestEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.helpers.BackupCallback;
import wallboard.core.app.base.common.helpers.LocaleHelper;
import wallboard.core.app.base.common.helpers.StorageUtils;
import wallboard.core.app.base.common.preferences.AppPrefs;
import wallboard.core.app.base.common.settings.HeaderSettings;
import wallboard.core.app.base.common.state.HeaderState;
import wallboard.core.app.base.common.tasks.CleanupTask;
import wallboard.core.app.base.common.tasks.HeaderUpdater;
import wallboard.core.app.base.common.tasks.StorageTask;
import wallboard.core.app.billing.BillingConfig;

/**
 * Abstract base: a subclass supplies getConfiguration, which gives the license key, salt, donation
 * product ids and license-checker flag. Billing callbacks arrive through IBillingHandler, and
 * header refreshes arrive through HeaderUpdater.Listener.
 */
public abstract class WallpaperBoardActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ActionCallback, ConfigurationProvider, HeaderUpdater.Listener, BillingProcessor.IBillingHandler  {
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.premium_btn)
    View mPremiumBtn;
    /**
     * Tag of the fragment last built by createFragment. It is set as a side effect there, then
     * used by showFragment to tag the transaction and by onBackPressed to tell whether the
     * collection screen is showing.
     */
    private String currentTag;
    /**
     * Drawer position picked by the user: 0 to 3 are fragments, 4 is donate. onDrawerClosed
     * compares it with lastPosition to decide whether the content must change.
     */
    private int currentPosition;
    /**
     * Position whose fragment is actually shown; it lags currentPosition until the drawer closes.
     */
    private int lastPosition;
    private ActionBarDrawerToggle drawerToggle;
    private FragmentManager fragmentManager;
    private boolean headerLoaded;
    private BillingProcessor billingProcessor;
    /**
     * Set from the "premium" purchase state; onResume reads it with the stored prefs flag to skip
     * back interstitials.
     */
    private boolean premium = false;
    /**
     * Set when an interstitial is shown or a reward button is tapped, so the next onResume, which
     * follows the ad closing, does not show another ad.
     */
    private boolean returnedFromAd = false;
    private int sessionCount;
    /**
     * Makes the no-network dialog appear at most once per activity instance.
     */
    private boolean noNetworkShown = false;
    private FrameLayout mainBottomAdDiv;
    /**
     * Only created on a first run with the license checker enabled; onDestroy destroys it when
     * present.
     */
    private LicenseHelper rewardAdHelper;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Configuration from the subclass, read in onCreate before the drawer is set up because the
     * donate flow needs its license key and product ids.
     */
    private ActivityConfiguration billingHelper;


    /**
     * Clears the whole back stack in one call: popping with a null name and INCLUSIVE removes
     * every entry. With zero entries the call is skipped.
     */
    private void popFragmentBackStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Maps a drawer position to a new fragment and sets currentTag to match. Positions 0 to 3 give
     * collection, favorites, settings and about; any other value, including donate's 4, gives
     * null, which showFragment ignores.
     */
    private Fragment createFragment(int position) {
        if (position == 0) {
            currentTag = "collection";
            return new CollectionFragment();
        } else if (position == 1) {
            currentTag = "favorites";
            return new FavoritesFragment();
        } else if (position == 2) {
            currentTag = "settings";
            return new SettingsFragment();
        } else if (position == 3) {
            currentTag = "about";
            return new AboutFragment();
        }
        return null;
    }

    /**
     * Listeners are set before IronSource.init so no callback is missed, and both ad types start
     * loading right after init. The init key comes from the remote config value "is_app_key", so
     * it holds whatever was last activated.
     */
    private void initIronSource(){
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Log.e("WallAct", "int ready1");
                AdEvents.logAdReady("back");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.e("WallAct", "int fail1");
                // The error code becomes the analytics id; if the error is null or reading it
                // throws, the id stays "unk".
                String eid = "unk";
                try {
                    if(ironSourceError != null){
                        eid = String.valueOf(ironSourceError.getErrorCode());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.e("WallAct", "load ad fail..." + ironSourceError.getErrorCode() + ironSourceError.getErrorMessage());
                AdEvents.logAdLoadFailed(eid, "back");
            }

            @Override
            public void onInterstitialAdOpened() {
                Log.e("WallAct", "int open1");

            }

            @Override
            public void onInterstitialAdClosed() {
                Log.e("WallAct", "int close1");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.e("WallAct", "int show1");
                AdEvents.logAdShown("back");

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.e("WallAct", "int show fail1");
                AdEvents.logAdShowFailed("back");

            }

            @Override
            public void onInterstitialAdClicked() {
                Log.e("WallAct", "int click1");
                AdEvents.logAdClicked("back");
            }
        });

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {


            @Override
            public void onRewardedVideoAdOpened() {
                Log.e("WallAct", "reward open");
                AdEvents.logAdShown("reward");

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("WallAct", "reward close");
                // A closed rewarded video has been used up, so a new one is requested at once;
                // loadRewardedVideo skips the request if one is still available.
                loadRewardedVideo();
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.e("WallAct", "reward ready: " + available);
                //如果广告存在
                if (available) {
                    AdEvents.logAdReady("reward");

                }

            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.e("WallAct", "reward v start");

            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.e("WallAct", "reward v end");

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.e("WallAct", "reward v reward..");
                // Granting the reward is left to whoever subscribes to RewardEvent; nothing here
                // changes coin balances.
                EventBus.getDefault().post(new RewardEvent());
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.e("WallAct", "reward v show fail");
                // A show failure is logged under both the show-failed and the load-failed events,
                // each with the "reward" tag.
                AdEvents.logAdShowFailed("reward");

                String eid = "unk";
                try {
                    if(ironSourceError != null){
                        eid = String.valueOf(ironSourceError.getErrorCode());

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                AdEvents.logAdLoadFailed(eid, "reward");

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.e("WallAct", "reward v cli");
                AdEvents.logAdClicked("reward");

            }
        });

        // Only the interstitial and rewarded video units are initialised, so no other IronSource
        // ad type is served from here.
        IronSource.init(this, remoteConfig.getString("is_app_key"), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

        loadInterstitial();
        loadRewardedVideo();

    }

    private void setupDrawer() {
        // Locked closed, the drawer cannot be swiped open; it opens only through onAction.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        final NavigationView navigationView = mNavigationView;
        updateLastMenuItem(getResources().getConfiguration().orientation);
        // No toolbar is passed and the indicator is turned off below, so the toggle serves only as
        // the listener for open and close events, plus syncState in onPostCreate.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.txt_open, R.string.txt_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // While open, the drawer forces dark status bar icons; on close the light or dark
                // choice is worked out again from colorPrimary.
                ColorHelper.setLightStatusBar(WallpaperBoardActivity.this, false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                final int primaryColor = ColorHelper.getAttributeColor(WallpaperBoardActivity.this, R.attr.colorPrimary);
                ColorHelper.setLightStatusBar(WallpaperBoardActivity.this, ColorHelper.isLightColor(primaryColor));
                // Donate does not change the content: the checked item goes back to the last shown
                // position and the billing dialog opens. For example, with favorites shown
                // (lastPosition 1), tapping donate sets currentPosition to 4 and then back to 1,
                // and item 1 is checked again.
                if (currentPosition == 4) {
                    currentPosition = lastPosition;
                    mNavigationView.getMenu().getItem(currentPosition).setChecked(true);
                    InAppBillingFragment.showInAppBillingDialog(fragmentManager, billingHelper.getLicenseKey(), billingHelper.getDonationProductIds());
                } else if (currentPosition != lastPosition) {
                    lastPosition = currentPosition;
                    showFragment(createFragment(currentPosition));
                }
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerShadow(R.drawable.navigation_view_shadow, GravityCompat.START);
        mDrawerLayout.addDrawerListener(drawerToggle);
        final AppPrefs prefs = AppPrefs.getInstance(this);
        // The dark theme preference picks both the text/icon tint list and the item background, so
        // both always follow the same theme.
        final ColorStateList iconList = ContextCompat.getColorStateList(this, prefs.isDarkTheme() ? R.color.navigation_view_item_highlight_dark : R.color.navigation_view_item_highlight);
        final MenuItem donate = navigationView.getMenu().findItem(R.id.navigation_view_donate);
        // The donate item is shown or hidden purely by the enable_donation boolean resource.
        if (donate != null)
            donate.setVisible(getResources().getBoolean(R.bool.enable_donation));
        navigationView.setItemTextColor(iconList);
        navigationView.setItemIconTintList(iconList);
        final Drawable itemBgDrawable = ContextCompat.getDrawable(this, prefs.isDarkTheme() ? R.drawable.navigation_view_item_background_dark : R.drawable.navigation_view_item_background);
        navigationView.setItemBackground(itemBgDrawable);

        navigationView.setNavigationItemSelectedListener(menuItem -> onNavigationItemSelected(menuItem));
        NavigationViewHelper.setup(mNavigationView);
    }

    private void setupNavigationHeader() {
        // Header mode 2 removes the header view entirely. Any other mode fills it from string
        // resources, and mode 1 also sets a 16:9 image ratio.
        if (HeaderSettings.getInstance().getMode() == 2) {
            mNavigationView.removeHeaderView(mNavigationView.getHeaderView(0));
        } else {
            final String backgroundUrl = getResources().getString(R.string.navigation_view_header);
            final String title = getResources().getString(R.string.navigation_view_header_title);

            final View headerView = mNavigationView.getHeaderView(0);
            final HeaderView mHeaderImage = headerView.findViewById(R.id.header_image);
            final LinearLayout mHeaderTitleContainer = headerView.findViewById(R.id.header_title_container);
            final TextView mHeaderTitle = headerView.findViewById(R.id.header_title);
            final TextView mHeaderVersion = headerView.findViewById(R.id.header_version);

            if(HeaderSettings.getInstance().getMode() == 1) {
                mHeaderImage.setAspectRatio(16, 9);
            }

            // An empty title hides both title and version. Otherwise the version reads "v" plus
            // versionName, and a failed package lookup leaves the version text as it was.
            if (title.length() == 0)
                mHeaderTitleContainer.setVisibility(View.GONE);
            else {
                mHeaderTitle.setText(title);
                try {
                    mHeaderVersion.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (Exception ignored) {
                }
            }
            // The header resource string can hold a color, a URL, or a drawable resource name.
            // Colors fill the background; the other two are loaded by ImageLoader at a 720x720
            // target size.
            if (ColorHelper.isValidColor(backgroundUrl))
                mHeaderImage.setBackgroundColor(Color.parseColor(backgroundUrl));
            else {
                // A value that is not a URL names a drawable resource
                final String uri = URLUtil.isValidUrl(backgroundUrl) ? backgroundUrl : "drawable://" + DrawableHelper.getResourceId(this, backgroundUrl);
                ImageLoader.getInstance().displayImage(uri, new ImageViewAware(mHeaderImage), ImageConfig.getDefaultImageOptions().build(), new ImageSize(720, 720), null, null);
            }
        }
    }

    /**
     * Screen items only record a position, check the item and close the drawer; onDrawerClosed
     * does the actual switch. Share and rate start an external activity and return false, so the
     * item is not checked and the drawer stays open.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.navigation_view_wallpapers) {
            currentPosition = 0;
        } else if (id == R.id.navigation_view_favorites) {
            currentPosition = 1;
        } else if (id == R.id.navigation_view_settings) {
            currentPosition = 2;
        } else if (id == R.id.navigation_view_about) {
            currentPosition = 3;
        } else if (id == R.id.navigation_view_donate) {
            currentPosition = 4;
        } else if (id == R.id.navigation_view_share) {
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject, getResources().getString(R.string.app_name)));
            // The share body is built from the app name plus a store link made from this package
            // name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body, getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.email_client)));
            return false;
        } else if (id == R.id.navigation_view_rate) {
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(rateIntent);
            return false;
        }
        item.setChecked(true);
        mDrawerLayout.closeDrawers();
        return true;
    }

    /**
     * Recomputes the premium flag from the billing cache and stores it in WallpaperPrefs, where
     * onCreate reads it on the next launch to decide whether to start IronSource. The premium
     * button shows only when remote config allows it and "premium" is not owned.
     */
    private void updatePremiumState() {
        premium = billingProcessor.isPurchased("premium");
        WallpaperPrefs.getInstance().setPremiumUser(premium);
        if(remoteConfig.getBoolean("show_premium_btn")) {
            if (!billingProcessor.isPurchased("premium")) {
                mPremiumBtn.setVisibility(View.VISIBLE);
            } else {
                mPremiumBtn.setVisibility(View.GONE);
            }
        }else{
            mPremiumBtn.setVisibility(View.GONE);
        }
        // For premium owners, the bottom ad area is hidden and subscribers are told to hide the
        // coin UI; nothing here shows them again.
        if (billingProcessor.isPurchased("premium")){
            mainBottomAdDiv.setVisibility(View.GONE);
            EventBus.getDefault().post(new CoinVisibilityEvent(false));
        }
    }

    /**
     * The last drawer item is shown but disabled on Lollipop or later in portrait, and hidden in
     * every other case. The index is size minus one, so it always targets whatever item is last in
     * the menu.
     */
    private void updateLastMenuItem(int orientation) {
        final boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        final int themePickerItemIndex = mNavigationView.getMenu().size() - 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isPortrait) {
            mNavigationView.getMenu().getItem(themePickerItemIndex).setVisible(true);
            mNavigationView.getMenu().getItem(themePickerItemIndex).setEnabled(false);
        } else {
            mNavigationView.getMenu().getItem(themePickerItemIndex).setVisible(false);
        }
    }

    /**
     * Replaces the container content after clearing the back stack, so the drawer fragments never
     * stack on each other. If commit throws, for example after state was saved,
     * commitAllowingStateLoss is used so the switch still goes through.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null)
            return;
        popFragmentBackStack();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, currentTag);
        try {
            transaction.commit();
        } catch (Exception e) {
            transaction.commitAllowingStateLoss();
        }
        // The item is checked here too, because onCreate and onBackPressed switch fragments
        // without going through the drawer.
        mNavigationView.getMenu().getItem(currentPosition).setChecked(true);
    }

    /**
     * Adds 50dp to the view's existing bottom margin on top of what is already there, so calling
     * it twice adds 100dp. The view's layout params must be CoordinatorLayout params or the cast
     * throws; a null view is ignored.
     */
    public void addViewBottomMargin(View view) {
        if (view == null) return;
        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin + (int) AppUtils.dpToPx(50.0F));
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The stored locale is applied to the base context before super attaches it, so resources
        // read later use that locale.
        LocaleHelper.apply(base);
        super.attachBaseContext(base);
    }

    /**
     * A successful header refresh marks the header loaded, which stops onResume from starting
     * HeaderUpdater again. The collection fragment, if it exists, reloads its wallpapers.
     */
    @Override
    public void onHeaderUpdated(boolean success) {
        if (!success) return;
        setHeaderLoaded(true);
        final Fragment fragment = fragmentManager.findFragmentByTag("collection");
        if (fragment != null && fragment instanceof CollectionFragment) {
            ((CollectionFragment) fragment).refreshWallpapers();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Posted through the handler so updatePremiumState, which changes views, runs on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePremiumState();
            }
        });
    }

    /**
     * Created with no looper argument while the activity is built, so it posts to the main thread.
     */
    private Handler handler = new Handler();

    /**
     * True until the first onResume, which shows no back ad.
     */
    private boolean firstView = true;

    @Override
    public void onProductPurchased(String productId, final PurchaseInfo details) {
        // A premium purchase marks a pending reward with CoinManager and sets the premium flag
        // right away. The view updates and toast are posted to the main thread.
        if("premium".equals(productId)){
            CoinManager.getInstance().setRewardPending(true);
            WallpaperBoardActivity.this.premium = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WallpaperBoardActivity.this.updatePremiumState();
                    Toast.makeText(WallpaperBoardActivity.this, getString(R.string.premium_succ), Toast.LENGTH_SHORT).show();
                }
            });
        }else if("ten_coins".equals(productId)){
            // The ten-coin product credits 10 coins and is then consumed on a background executor
            // so it can be bought again. The toast uses the same success string as premium.
            CoinManager.getInstance().addCoins(10);
            EventBus.getDefault().post(new AdStateEvent(false));
            new ConsumePurchaseTask(billingProcessor, productId).executeOnExecutor(Executors.newCachedThreadPool());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WallpaperBoardActivity.this, getString(R.string.premium_succ), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The click threshold depends on the open count: below 3 opens the newbie limit applies. For
     * example, with 2 opens, newbie_pre_back_ad_limit 5 and a click count of 5, the ad is due;
     * with a count of 4 it is not.
     */
    private boolean isBackAdDue() {

        int limit;

        if (WallpaperPrefs.getInstance().getOpenTimes() < 3) {
            // isNewbie
            limit = (int) remoteConfig.getLong("newbie_pre_back_ad_limit");
        } else {
            limit = (int) remoteConfig.getLong("pre_back_ad_limit");
        }

        return WallpaperPrefs.getInstance().getClickCount() >= limit;
    }

    /**
     * Returns true only when an interstitial was actually shown. A capped placement returns false
     * without loading. If no ad is ready, a load is started and the caller gets false, so a later
     * resume can show it.
     */
    private boolean showBackInterstitial() {
        if (IronSource.isInterstitialReady()) {

            if (IronSource.isInterstitialPlacementCapped(remoteConfig.getString("pre_back_ad_name"))) {
                AdEvents.logAdCapped("back");

                Log.e("WallAct", "int ad capped.");
                return false;
            } else {
                Log.e("WallAct", "show int ad");
                IronSource.showInterstitial(remoteConfig.getString("pre_back_ad_name"));
                return true;
            }
        } else {
            loadInterstitial();
            AdEvents.logAdNotReady("back");
            Log.e("WallAct", "ad not ready...try to get one...");
            return false;
        }

    }

    /**
     * Requests an interstitial only when none is ready, so repeated calls from onResume do not
     * stack requests.
     */
    private void loadInterstitial() {
        if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
            AdEvents.logAdRequested("back");
            Log.e("WallAct", "load int ad....");
        } else {
            Log.e("WallAct", "have ad..do nothing..");
        }
    }

    private void loadRewardedVideo() {
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
            AdEvents.logAdRequested("reward");
            Log.e("WallAct", "load reward ad..");

        } else {
            Log.e("WallAct", "have reward ad..do nothing..");
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        // Error code 1 is left out of analytics but still written to the log.
        if(errorCode != 1) {
            AdEvents.logBillingError(String.valueOf(errorCode));
        }
        Log.e("WallAct", "billing error: "+errorCode);
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            popFragmentBackStack();
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (!currentTag.equals("collection")) {
            lastPosition = 0;
            currentPosition = 0;
            showFragment(createFragment(0));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLastMenuItem(configuration.orientation);
        // Portrait is forced again after every configuration change, and the locale is applied
        // again since the change can reset it.
        ScreenOrientationHelper.setOrientation(this, ScreenOrientationHelper.Orientation.PORTRAIT_ONLY);
        LocaleHelper.apply(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use the
        // dark or light style.
        super.setTheme(AppPrefs.getInstance(this).isDarkTheme() ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_board);
        // Binds the annotated drawer, navigation and premium button fields; all later setup uses
        // them.
        ButterKnife.bind(this);

        final Intent mService = new Intent(this, WallpaperBoardService.class);
        startService(mService);

        mainBottomAdDiv = findViewById(R.id.main_bottom_ad_div);

        // Creating the processor starts billing setup; results come back through
        // onBillingInitialized and the purchase callbacks.
        billingProcessor = new BillingProcessor(this, BillingConfig.getLicenseKey(), this);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The fetch uses a 1200-second cache expiration and the listener is tied to this activity,
        // so it is dropped once the activity stops. Reads of remoteConfig later in onCreate come
        // before this completes, so they see the previously activated values.
        remoteConfig.fetch(1200L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.e("WallAct", "Remote cfg data update success");
                    remoteConfig.activateFetched();

                    String url = remoteConfig.getString("res_server");

                    // The header is refetched only when a current URL is already known and differs
                    // from res_server. A null current URL leaves things unchanged. The restart is
                    // delayed by 1000 ms on the main handler.
                    if (url != null) {
                        String currentUrl = HeaderState.currentUrl;
                        if(currentUrl != null && !url.equals(currentUrl)){
                            Log.e("WallAct", "header change!!");
                            // to update header
                            HeaderState.currentUrl = url;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HeaderUpdater headerUpdater = HeaderUpdater.getInstance(WallpaperBoardActivity.this);
                                    headerUpdater.addListener(WallpaperBoardActivity.this);
                                    headerUpdater.start();
                                }
                            }, 1000);
                        }
                    }

                } else {
                    AdEvents.logRemoteConfigFetchFailed();
                }

            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppPrefs.getInstance(this).setPreOreoOptionEnabled(false);
        }

        billingHelper = getConfiguration();
        new ContainerHelper(this, findViewById(R.id.container)).apply();
        fragmentManager = getSupportFragmentManager();

        setupDrawer();
        setupNavigationHeader();
        lastPosition = 0;
        currentPosition = 0;

        // Position comes first from the saved state, and then intent extras override it only
        // within 0 to 3. For example, an extra of 4 or -1 is ignored and the saved or default
        // position stays.
        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("position", 0);
            currentPosition = lastPosition;
        }
        final Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            final int position = mBundle.getInt("position", -1);
            if (position >= 0 && position < 4) {
                lastPosition = position;
                currentPosition = lastPosition;
            }
        }
        showFragment(createFragment(currentPosition));

        // On first run, backup availability is recorded from whether a ".backup" directory exists
        // inside the backup dir.
        if (AppPrefs.getInstance(this).isFirstRun()) {
            File backupDir = new File(StorageUtils.getBackupDir(this), ".backup");
            AppPrefs.getInstance(this).setBackupAvailable(backupDir.exists());
        }

        // On a first run with the license checker on, the check is started and onCreate returns
        // here. The premium button, open count, ads and rate prompts are then not set up in that
        // launch.
        if(AppPrefs.getInstance(this).isFirstRun() && billingHelper.isLicenseCheckerEnabled()){
            rewardAdHelper = new LicenseHelper(this);
            rewardAdHelper.run(billingHelper.getLicenseKey(), billingHelper.getLicenseSalt(), new BackupCallback(this));
            return;
        }else{

            // With the checker off, first-run is cleared at once. With it on, an unlicensed
            // install finishes the activity.
            if(!billingHelper.isLicenseCheckerEnabled()){
                AppPrefs.getInstance(this).setFirstRun(false);
            }
            if(billingHelper.isLicenseCheckerEnabled()) {
                if (!AppPrefs.getInstance(this).isLicensed()) {
                    finish();
                }
            }
        }


        mPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("WallAct", "click");

                // The dialog only starts the premium purchase; the result arrives in
                // onProductPurchased.
                new GetProDialog(WallpaperBoardActivity.this, new GetProDialog.PurchaseListener() {
                    @Override
                    public void onPurchase() {
                        billingProcessor.purchase(WallpaperBoardActivity.this, "premium");
                    }
                }).show();
            }
        });

        final WallpaperPrefs wallpaperPrefs = WallpaperPrefs.getInstance();
        // The open count is bumped and saved on every launch that gets this far. For example, a
        // stored 4 becomes 5, and 5 is logged and used for the rate checks below.
        sessionCount = wallpaperPrefs.getOpenTimes();
        wallpaperPrefs.setOpenTimes(++sessionCount);
        AdEvents.logLaunchCount(sessionCount);


        // The stored premium flag is the one written by the last updatePremiumState, so a purchase
        // made this session only stops IronSource from starting on the next launch.
        if(!WallpaperPrefs.getInstance().isPremiumUser()){
            initIronSource();
        }

        findViewById(R.id.testBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegrationHelper.validateIntegration(WallpaperBoardActivity.this);
            }
        });


        // Rating prompts need show_pop_rate and no earlier rate click. The super variant allows
        // fewer than 3 pops. After the session threshold is met, a second pop (count 1) may show
        // at once, while others need 3,600,000 ms (one hour) since the last pop. The plain variant
        // shows once and counts the pop before showing.
        if(remoteConfig.getBoolean("show_pop_rate")  && !wallpaperPrefs.isRateClicked()) {

            if( remoteConfig.getBoolean("show_super_rate") ){
                if( !wallpaperPrefs.isSuperRateClicked() && wallpaperPrefs.getSuperRatePopTime() < 3  ) {

                    if (sessionCount >= remoteConfig.getLong("pop_rate_limit_new")) {
                        long baseInterval;
                        if (wallpaperPrefs.getSuperRatePopTime() == 1) {
                            baseInterval = 0;
                        } else {
                            baseInterval = 1000 * 60 * 60;
                        }

                        if (System.currentTimeMillis() - wallpaperPrefs.getLastSuperRatePopTime() > baseInterval) {
                            new SuperRateDialog(this).show();
                        }
                    }
                }
            }else if( wallpaperPrefs.getNewRatePopTime() < 1){
                if(sessionCount >= remoteConfig.getLong("pop_rate_limit_new")){
                    wallpaperPrefs.setNewRatePopTime(wallpaperPrefs.getNewRatePopTime() + 1);
                    new RatePopDialog(this).show();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases billing and the license helper, stops the service started in onCreate and
        // closes the database. A cleanup task starts unless cleanup is disabled, and
        // super.onDestroy runs last.
        if (billingProcessor != null)
            billingProcessor.release();
        if(rewardAdHelper != null){
            rewardAdHelper.destroy();
        }
        final Intent mService = new Intent(this, WallpaperBoardService.class);
        stopService(mService);
        Database.getInstance(getApplicationContext()).close();
        if (!AppPrefs.getInstance(this).isCleanupDisabled())
            CleanupTask.create(getApplicationContext()).start(AsyncTask.THREAD_POOL_EXECUTOR);
        ActivityHelper.release(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoBuyEvent(PurchaseEvent event){
         // Only events of type 1 start a purchase, using the product id carried by the event.
         if(event.type == 1){
             billingProcessor.purchase(this, event.productId);
         }
    }

    @Override
    protected void onPause() {
        super.onPause();

        IronSource.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle once the restored drawer state is known after onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCode.STORAGE) {
            // A denied storage permission shows a toast and stops. If grantResults is empty, as
            // when the request is cancelled, the storage task still starts when storage is not
            // prepared yet.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_LONG).show();
                return;
            }
            if (!AppPrefs.getInstance(this).isStoragePrepared())
                StorageTask.create(this).start(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IronSource.onResume(this);

        // The header is refreshed on each resume until a successful update sets headerLoaded.
        if (!headerLoaded) {
            final HeaderUpdater headerUpdater = HeaderUpdater.getInstance(this);
            headerUpdater.addListener(this);
            headerUpdater.start();
        }

        // Owned purchases are reloaded on every resume; the premium UI updates only when that load
        // reports success.
        if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
            updatePremiumState();
        }

        if(!noNetworkShown && !AppUtils.isNetworkAvailable(this)){
            noNetworkShown = true;
            new NoNetworkDialog(this).show();
        }


        // 返回广告后不显示广告
        if(returnedFromAd){
            Log.d("WallAct", "resume from ad");
            returnedFromAd = false;
        }else{
            if(firstView){
                Log.e("WallAct", "set first view false...");
                firstView = false;
            }else {
                if (!WallpaperPrefs.getInstance().isPremiumUser()) {
                    if (!premium) {
                        if(isBackAdDue()){
                            if(remoteConfig.getBoolean("preview_inter_ad")){
                                if(showBackInterstitial()){
                                    returnedFromAd = true;
                                    WallpaperPrefs.getInstance().resetClickCount();
                                }
                            }

                        }else {
                            loadInterstitial();
                        }

                    }
                }
            }
        }

        // Posted after all resume checks so subscribers see the updated premium and ad state.
        EventBus.getDefault().post(new ResumeEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardBtnClick(RewardRequestEvent event){
        // The rewarded ad that follows this tap brings a resume, which this flag keeps from also
        // showing a back interstitial.
        returnedFromAd = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the drawer position, not the shown one, so a rotation while the drawer is open
        // keeps the pending choice.
        outState.putInt("position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration matches onStop, so the @Subscribe methods only get events while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBillingInitialized() {
        // Once billing is ready, premium state is refreshed and any owned ten_coins purchase is
        // consumed on a background executor, so the product can be bought again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePremiumState();
                // check whether owned ten coin product
                if (billingProcessor.isPurchased("ten_coins")){
                    new ConsumePurchaseTask(billingProcessor, "ten_coins").executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        });
    }

    public boolean getHeaderLoaded() {
        return headerLoaded;
    }

    public void setHeaderLoaded(boolean headerLoaded) {
        this.headerLoaded = headerLoaded;
    }

    /**
     * Toggles the drawer, the only way to open it since swipe opening is locked in setupDrawer.
     */
    @Override
    public void onAction() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawers();
        else
            mDrawerLayout.openDrawer(GravityCompat.START);
    }
}
