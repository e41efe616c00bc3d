/*
 * Drives MainActivity end to end under Robolectric. Each test starts a local catalogue server,
 * points the res_server remote-config value at it, launches the app from its launcher intent and
 * checks the sections, drawer, coins, billing, ads, prompts and background work. Process-wide
 * singletons survive between tests, so tearDown stops the server and calls TestApp.reset. A test
 * that launches more than once in one method sees the preferences and counters its earlier
 * launches left. The controller field always holds the latest launch, and every later pause,
 * resume or destroy acts on that launch.
 */
package live.wallpaper.livewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.pm.PackageManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.ironsource.mediationsdk.IronSource;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.kit.core.common.permissions.PermissionCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.livewall.wallpaper.board.fragments.AboutFragment;
import live.wallpaper.livewall.wallpaper.board.services.WallpaperBoardService;
import live.wallpaper.livewall.wallpaper.board.video.CoinManager;
import live.wallpaper.livewall.wallpaper.board.video.GetCoinDialog;
import live.wallpaper.livewall.wallpaper.board.video.NoNetworkDialog;
import live.wallpaper.livewall.wallpaper.board.video.ParallaxSettingActivity;
import live.wallpaper.livewall.wallpaper.board.video.RatePopDialog;
import live.wallpaper.livewall.wallpaper.board.video.SuperRateDialog;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.CoinVisibilityEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.PurchaseEvent;
import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.settings.HeaderSettings;
import wallboard.core.app.base.common.state.HeaderState;
import wallboard.core.app.base.common.tasks.HeaderUpdater;
import live.wallpaper.livewall.wallpaper.board.fragments.CollectionFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.FavoritesFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.SettingsFragment;
import stubserver.StubServer;
import wallboard.core.app.base.common.preferences.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        // Every test sees res_server pointing at this server's catalogue, which holds three
        // wallpapers; aChangedResourceServerIsFetchedAgain expects the app to switch to exactly
        // this URL.
        TestApp.config("res_server", server.url("/catalogue.json"));
    }

    @After
    public void tearDown() {
        server.stop();
        // Without reset the next test would inherit this test's preferences, database, coins,
        // event bus and billing flags.
        TestApp.reset();
    }

    /** Starts the app from its launcher intent; a licensed install is stored first when asked. */
    private MainActivity launch(boolean licensed, Integer position) {
        // A licensed launch clears first-run and sets licensed before the activity is built, so
        // the licence check on first run is skipped; unlicensed launches leave whatever the stored
        // flags already say.
        if (licensed) {
            AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
            prefs.setFirstRun(false);
            prefs.setLicensed(true);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // position picks the starting section; in these tests 1 gives favorites, 2 settings, 3
        // about and 4 the collection.
        if (position != null) launcher.putExtra("position", position);
        // setup takes the activity through create, start, resume and visible; the controller is
        // kept so tests can drive later lifecycle steps on this instance.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Runs the work that startup posted to the main looper, so views and fragments are in
        // place before the caller inspects them.
        TestApp.idle(0);
        return controller.get();
    }

    private static Fragment section(MainActivity activity) {
        // The section shown is whichever fragment currently sits in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void licenceIsCheckedOnTheFirstRunAndARefusedInstallCloses() {
        // An unlicensed first launch finishes at once, yet still clears first-run and leaves
        // licensed false.
        MainActivity first = launch(false, null);
        assertTrue(first.isFinishing());
        AppPrefs prefs = AppPrefs.getInstance(first);
        assertFalse(prefs.isFirstRun());
        assertFalse(prefs.isLicensed());

        // A second launch also finishes, because the stored flags now say the check was done and
        // the install is not licensed.
        assertTrue(launch(false, null).isFinishing());
    }

    @Test
    public void theCollectionShowsTheCatalogueAndTheCoins() {
        MainActivity activity = launch(true, null);
        assertFalse(activity.isFinishing());
        assertTrue(section(activity) instanceof CollectionFragment);
        // The grid fills only after the fetch and a database load finish off the main thread, so
        // this waits rather than idling once; 3 is the catalogue's size.
        TestApp.waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getItemCount() == 3);
        TextView coins = activity.findViewById(R.id.coin_count_str);
        assertEquals("x3", coins.getText().toString());

        // While an ad is showing, the coin label lags: 1000 ms after AdStateEvent(true) it still
        // reads x3, and by 1500 ms it shows 3 plus 2 as x5.
        CoinManager.getInstance().addCoins(2);
        EventBus.getDefault().post(new AdStateEvent(true));
        TestApp.idle(1000);
        assertEquals("x3", coins.getText().toString());
        TestApp.idle(500);
        assertEquals("x5", coins.getText().toString());
        CoinManager.getInstance().addCoins(1);
        // When the ad ends, the label refreshes at once with no idle: 5 plus 1 reads x6.
        EventBus.getDefault().post(new AdStateEvent(false));
        assertEquals("x6", coins.getText().toString());

        // CoinVisibilityEvent sets coin_div to GONE or VISIBLE synchronously on delivery.
        EventBus.getDefault().post(new CoinVisibilityEvent(false));
        assertEquals(View.GONE, activity.findViewById(R.id.coin_div).getVisibility());
        EventBus.getDefault().post(new CoinVisibilityEvent(true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coin_div).getVisibility());

        // Tapping the coins opens GetCoinDialog, records that the key icon was clicked and sets
        // key_icon as the image of key_icon_img.
        activity.findViewById(R.id.coin_div).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetCoinDialog);
        assertTrue(WallpaperPrefs.getInstance().isKeyIconClicked());
        assertEquals(R.drawable.key_icon, shadowOf(((ImageView) activity.findViewById(R.id.key_icon_img)).getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.parallax_setting_btn).performClick();
        assertEquals(ParallaxSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Cutting the database to its first wallpaper and reporting a successful header update
        // reloads the grid to a single item.
        Database.getInstance(activity).saveWallpapers(Database.getInstance(activity).getWallpapers().subList(0, 1));
        activity.onHeaderUpdated(true);
        TestApp.waitFor(() -> grid(activity).getAdapter().getItemCount() == 1);
    }

    @Test
    public void launchPositionsShowTheSections() {
        MainActivity favorites = launch(true, 1);
        assertTrue(section(favorites) instanceof FavoritesFragment);
        // No favourites exist after reset, so the empty view shows.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_empty).getVisibility());

        assertTrue(section(launch(true, 3)) instanceof AboutFragment);
        assertTrue(section(launch(true, 4)) instanceof CollectionFragment);
        MainActivity settings = launch(true, 2);
        assertTrue(section(settings) instanceof SettingsFragment);
        RecyclerView rows = settings.findViewById(R.id.recyclerview);
        // Robolectric never lays out the list by itself; without this, getChildAt finds no rows.
        TestApp.layout(rows);
        // Row 1 opens the refresh interval picker; confirming value 3 stores a refresh duration of
        // 180.
        rows.getChildAt(1).performClick();
        TestApp.idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker);
        picker.setValue(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertEquals(180, AppPrefs.getInstance(settings).getRefreshDuration());

        // Row 0 opens the language list; item 2 stores fr and applies it to the activity's
        // configuration.
        rows.getChildAt(0).performClick();
        TestApp.idle(0);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        languages.performItemClick(null, 2, 2);
        TestApp.idle(0);
        assertEquals("fr", AppPrefs.getInstance(settings).getLanguage());
        assertEquals("fr", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The rows are looked up again through controller.get() and not reused from settings.
        MainActivity again = controller.get();
        TestApp.layout(again.findViewById(R.id.recyclerview));
        ((RecyclerView) again.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        TestApp.idle(0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        TestApp.idle(0);
        assertEquals("", AppPrefs.getInstance(again).getLanguage());
        assertEquals(Resources.getSystem().getConfiguration().locale, controller.get().getResources().getConfiguration().locale);
    }

    /** Runs the drawer's slide to its end; Robolectric draws no frames that would. */
    private static void settle(DrawerLayout drawer) {
        // 50 turns of 20 ms give the slide one second of looper time.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            TestApp.idle(20);
        }
    }

    @Test
    public void theDrawerOpensSectionsSharesRatesAndBackReturns() {
        MainActivity activity = launch(true, null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // onAction opens the drawer; below, the toolbar's second child does the same.
        activity.onAction();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Choosing About also closes the drawer, which is why the drawer is settled again before
        // the section is checked.
        navigation.getMenu().performIdentifierAction(R.id.navigation_view_about, 0);
        settle(drawer);
        assertTrue(section(activity) instanceof AboutFragment);
        activity.findViewById(R.id.about_licenses).performClick();
        TestApp.idle(0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webview));
        ShadowDialog.getLatestDialog().dismiss();

        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Donate shows a dialog once the drawer has settled.
        navigation.getMenu().performIdentifierAction(R.id.navigation_view_donate, 0);
        settle(drawer);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        navigation.getMenu().performIdentifierAction(R.id.navigation_view_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT; its text has to carry id= and this
        // package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
        navigation.getMenu().performIdentifierAction(R.id.navigation_view_rate, 0);
        // Rate opens the store listing for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onAction();
        settle(drawer);
        // Back closes an open drawer first, then goes from About to the collection, and only from
        // the collection does it finish the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(section(activity) instanceof AboutFragment);
        activity.onBackPressed();
        TestApp.idle(0);
        assertTrue(section(activity) instanceof CollectionFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNavigationHeaderFollowsItsMode() {
        MainActivity activity = launch(true, null);
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(activity.getString(R.string.navigation_view_header_title), ((TextView) header.findViewById(R.id.header_title)).getText().toString());
        assertEquals("v1.0", ((TextView) header.findViewById(R.id.header_version)).getText().toString());
        TestApp.waitFor(() -> ((ImageView) header.findViewById(R.id.header_image)).getDrawable() != null);
        View image = header.findViewById(R.id.header_image);
        // Measured at exactly 1080 wide with no height limit, the header image keeps its width of
        // 1080.
        image.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1080, image.getMeasuredWidthAndState());

        // Mode 2 removes the header on the next launch. The mode is set back to 0 because
        // TestApp.reset does not clear HeaderSettings.
        HeaderSettings.getInstance().setMode(2);
        assertEquals(0, ((NavigationView) launch(true, null).findViewById(R.id.navigation_view)).getHeaderCount());
        HeaderSettings.getInstance().setMode(0);
    }

    /**
     * Records every CoinVisibilityEvent it receives. It has to be registered before launch to see
     * the events the launch posts.
     */
    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(CoinVisibilityEvent event) {
            posted.add(event);
        }
    }

    @Test
    public void premiumButtonBuysThroughBillingWhichAnswersUnpaid() {
        MainActivity activity = launch(true, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_btn).getVisibility());
        activity.findViewById(R.id.premium_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        // The purchase click logs a billing error under the tag WallAct, compared as logged.
        assertEquals("billing error: 3", ShadowLog.getLogsForTag("WallAct").stream().filter(l -> l.msg.startsWith("billing")).findFirst().get().msg);
        // A PurchaseEvent adds a second billing error log.
        EventBus.getDefault().post(new PurchaseEvent(1, "ten_coins"));
        assertEquals(2, ShadowLog.getLogsForTag("WallAct").stream().filter(l -> l.msg.startsWith("billing error")).count());

        // With ten_coins owned, buying coins adds ten: 3 plus 10 gives 13.
        BillingProcessor.setOwnedForTest("ten_coins", true);
        activity.findViewById(R.id.coin_div).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.coin_buy_btn).performClick();
        TestApp.idle(0);
        assertEquals(13, CoinManager.getInstance().getCoins());
        // After the purchase, ten_coins has to read as not owned again; this is checked through a
        // new BillingProcessor.
        TestApp.waitFor(() -> !new BillingProcessor(activity, "", null).isPurchased("ten_coins"));

        // restart resets the singletons and reruns the application's onCreate, so show_premium_btn
        // false is set on a fresh remote config before the next launch reads it.
        TestApp.restart();
        TestApp.config("show_premium_btn", false);
        assertEquals(View.GONE, launch(true, null).findViewById(R.id.premium_btn).getVisibility());
    }

    @Test
    public void ownedPremiumHidesTheButtonTheAdsAndTheCoins() {
        // Premium is set both in WallpaperPrefs and as owned in billing before launch.
        WallpaperPrefs.getInstance().setPremiumUser(true);
        BillingProcessor.setOwnedForTest("premium", true);
        Events events = new Events();
        EventBus.getDefault().register(events);
        MainActivity activity = launch(true, null);
        assertEquals(View.GONE, activity.findViewById(R.id.premium_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_ad_div).getVisibility());
        // The first coin-visibility event the launch posts hides the coins.
        assertFalse(((CoinVisibilityEvent) events.posted.get(0)).visible);
        // A premium launch leaves IronSource uninitialised.
        assertEquals(false, TestApp.getStatic(IronSource.class, "initialized"));
    }

    @Test
    public void anInterstitialShowsOnReturnAfterEnoughViews() {
        MainActivity activity = launch(true, null);
        assertEquals(true, TestApp.getStatic(IronSource.class, "initialized"));
        assertTrue(IronSource.isInterstitialReady());
        // Four views are not enough, and the interstitial stays ready across pause and resume.
        // After the fifth view, resume leaves none ready and resets the click count to 0.
        for (int i = 0; i < 4; i++) WallpaperPrefs.getInstance().increaseClickCount();
        controller.pause().resume();
        assertTrue(IronSource.isInterstitialReady());
        WallpaperPrefs.getInstance().increaseClickCount();
        controller.pause().resume();
        assertFalse(IronSource.isInterstitialReady());
        assertEquals(0, WallpaperPrefs.getInstance().getClickCount());
    }

    @Test
    public void ratePromptsShowOnLaunchAsTheFlagsAndCountsSay() {
        // After two earlier opens, the launch shows RatePopDialog and records a new-rate pop time
        // of 1.
        WallpaperPrefs.getInstance().setOpenTimes(2);
        launch(true, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatePopDialog);
        assertEquals(1, WallpaperPrefs.getInstance().getNewRatePopTime());

        ShadowDialog.reset();
        // With show_super_rate on, the launch prompt becomes SuperRateDialog.
        TestApp.config("show_super_rate", true);
        launch(true, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuperRateDialog);
        ShadowDialog.reset();
        // A super-rate pop time of 3 means the next launch shows no dialog at all.
        WallpaperPrefs.getInstance().setSuperRatePopTime(3);
        launch(true, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineTheNoNetworkDialogShowsOnce() {
        // With no active network the launch shows NoNetworkDialog; a later resume on the same
        // activity does not show it again.
        TestApp.setOnline(false);
        launch(true, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoNetworkDialog);
        ShadowDialog.reset();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aChangedResourceServerIsFetchedAgain() {
        // currentUrl starts at an address the server doesn't serve; the launch has to replace it
        // with res_server and save the three wallpapers.
        HeaderState.currentUrl = server.url("/missing.json");
        MainActivity activity = launch(true, null);
        TestApp.idle(1000);
        TestApp.waitFor(() -> Database.getInstance(activity).getWallpapers().size() == 3);
        assertEquals(server.url("/catalogue.json"), HeaderState.currentUrl);
    }

    @Test
    public void housekeepingRunsWithTheActivity() throws Exception {
        MainActivity activity = launch(true, null);
        // Launching starts WallpaperBoardService.
        assertEquals(WallpaperBoardService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A denied storage permission shows a toast; a granted one starts the storage preparation,
        // whose flag is awaited below.
        activity.onRequestPermissionsResult(PermissionCode.STORAGE, new String[]{"storage"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(PermissionCode.STORAGE, new String[]{"storage"}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.waitFor(() -> AppPrefs.getInstance(activity).isStoragePrepared());

        // A file placed in the image loader's disk cache has to disappear once the activity is
        // destroyed.
        File stale = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "stale");
        assertTrue(stale.createNewFile());
        controller.pause().stop().destroy();
        TestApp.waitFor(() -> !stale.exists());
        assertEquals(WallpaperBoardService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // listeners isn't exposed, so it is read by reflection; the activity has to have
        // unregistered itself on destroy.
        assertFalse(((List<?>) TestApp.getField(HeaderUpdater.getInstance(activity), "listeners")).contains(activity));
    }

    @Test
    public void theServiceFetchesTheCatalogueEveryInterval() {
        // With a refresh duration of 2, the first 60000 ms of looper time save nothing and the
        // catalogue has arrived by 120000.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setRefreshDuration(2);
        // startCommand passes no flags and start id 1.
        Robolectric.buildService(WallpaperBoardService.class).create().startCommand(0, 1);
        TestApp.idle(60000);
        assertTrue(Database.getInstance(RuntimeEnvironment.getApplication()).getWallpapers().isEmpty());
        TestApp.idle(60000);
        TestApp.waitFor(() -> Database.getInstance(RuntimeEnvironment.getApplication()).getWallpapers().size() == 3);
    }
}
