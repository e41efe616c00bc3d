package live.wallpaper.livewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import live.wallpaper.livewall.R;
import stubserver.StubServer;
import wallboard.core.app.base.common.preferences.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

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

    static MainActivity launch(boolean licensed) {
        if (licensed) {
            AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
            prefs.setFirstRun(false);
            prefs.setLicensed(true);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void smoke() {
        MainActivity activity = launch(true);
        TestApp.waitFor(() -> activity.findViewById(R.id.recyclerview) != null && ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != null
            && ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);
    }
}
