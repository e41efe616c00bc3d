/*
 * Tests the catalogue fetch from a local stub server into the Database singleton and the
 * LatestFragment grid built on it. Fetch results are read back through the same application-wide
 * Database instance that the app code writes to. HeaderState.currentUrl holds the url used by
 * later fetches, so tests point it elsewhere to force failures. The grid tests host the fragment
 * in a bare AppCompatActivity and wait for its asynchronous load.
 */
package wallboard.core.app.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import live.wallpaper.livewall.wallpaper.board.fragments.LatestFragment;
import live.wallpaper.livewall.wallpaper.board.video.PPreviewActivity;
import stubserver.StubServer;
import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;
import wallboard.core.app.base.common.state.HeaderState;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private StubServer server;
    private final Database database = Database.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        TestApp.config("res_server", server.url("/catalogue.json"));
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    @Test
    public void fetchSavesTheCatalogueAndKeepsWhatTheUserChose() {
        // A fetch returns true and sets HeaderState.currentUrl to the configured res_server url.
        assertTrue(TestApp.fetchCatalogue());
        assertEquals(server.url("/catalogue.json"), HeaderState.currentUrl);
        List<Wallpaper> saved = database.getWallpapers();
        // The stub catalogue gives 3 wallpapers; galaxy is locked and has a sku and a thumbnail
        // url, while the first saved wallpaper is unlocked.
        assertEquals(3, saved.size());
        Wallpaper galaxy = database.getWallpaper(server.url("/galaxy.mp4"));
        assertEquals("Galaxy", galaxy.getName());
        assertTrue(galaxy.isLocked());
        assertEquals("galaxy_wallpaper", galaxy.getSku());
        assertEquals(server.url("/galaxy.png"), galaxy.getThumbUrl());
        assertFalse(saved.get(0).isLocked());

        // Unlocked and favourite flags set by the user must survive a later fetch, and the fetch
        // must not add favourites.
        database.setWallpaperUnlocked(server.url("/ocean.mp4"), true);
        database.setWallpaperFavorite(server.url("/aurora.mp4"), true);
        assertTrue(TestApp.fetchCatalogue());
        assertTrue(database.getWallpaper(server.url("/ocean.mp4")).isUnlocked());
        assertEquals("Aurora", database.getFavoriteWallpapers().get(0).getName());
        assertEquals(1, database.getFavoriteWallpapers().size());
    }

    @Test
    public void aFailingOrGarbageServerLeavesTheCatalogueAsItWas() {
        assertTrue(TestApp.fetchCatalogue());
        // Neither a url the server fails on nor a non-JSON body counts as a catalogue; each fetch
        // returns false and the 3 saved wallpapers stay.
        HeaderState.currentUrl = server.url("/missing.json");
        assertFalse(TestApp.fetchCatalogue());
        HeaderState.currentUrl = server.url("/aurora.png");
        assertFalse(TestApp.fetchCatalogue());
        assertEquals(3, database.getWallpapers().size());
    }

    private LatestFragment showGrid(AppCompatActivity activity) {
        LatestFragment fragment = new LatestFragment();
        // commitNow adds the fragment at once, so its views can be found right after this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static RecyclerView grid(AppCompatActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // Lays out the RecyclerView on each call so its children match the adapter's current data.
        TestApp.layout(grid);
        return grid;
    }

    @Test
    public void gridShowsTheSavedWallpapersAndASwipeFetchesAgain() {
        assertTrue(TestApp.fetchCatalogue());
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LatestFragment fragment = showGrid(activity);
        // The progress view shows until the saved wallpapers fill the grid, and then it is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        TestApp.waitFor(() -> grid(activity).getChildCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // Aurora comes first with no lock badge, and the second row shows a lock; thumbnails load
        // asynchronously, hence the wait.
        View free = grid(activity).getChildAt(0);
        assertEquals("Aurora", ((TextView) free.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, grid(activity).getChildAt(1).findViewById(R.id.lock).getVisibility());
        TestApp.waitFor(() -> ((ImageView) grid(activity).getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

        // After one wallpaper is saved, refresh is expected to show a single row.
        database.saveWallpapers(database.getWallpapers().subList(0, 1));
        fragment.refresh();
        TestApp.waitFor(() -> grid(activity).getChildCount() == 1);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) TestApp.getField(swipe, "mListener")).onRefresh();
        TestApp.waitFor(() -> grid(activity).getChildCount() == 3);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aTapOpensThePreviewOnceAndTheFavouriteTogglePersists() {
        assertTrue(TestApp.fetchCatalogue());
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        showGrid(activity);
        TestApp.waitFor(() -> grid(activity).getChildCount() == 3);
        View ocean = grid(activity).getChildAt(1);
        ocean.performClick();
        // A tap starts PPreviewActivity with the wallpaper's video url as the url extra.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(server.url("/ocean.mp4"), preview.getStringExtra("url"));
        // A second tap right away must start nothing.
        ocean.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The favourite toggle marks the button selected and saves the flag in the database.
        ocean.findViewById(R.id.favorite).performClick();
        assertTrue(ocean.findViewById(R.id.favorite).isSelected());
        assertTrue(database.getWallpaper(server.url("/ocean.mp4")).isFavorite());
        assertNotNull(database.getFavoriteWallpapers().get(0));
    }
}
