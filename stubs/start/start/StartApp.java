package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;

import live.wallpaper.livewall.MainActivity;
import live.wallpaper.livewall.R;
import stubserver.StubServer;
import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * Starts the app as its users would, under Robolectric: the stub server on 127.0.0.1:8808 (where
 * the remote-config defaults point), then MainActivity from the launcher intent. The licence
 * stand-in always refuses, so this start, like the tests, stores a licensed install first. It
 * prints the texts on the first screen and saves the window to target/start.png.
 * Run: mvn -B -q -P start test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(8808);
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance(app).setFirstRun(false);
        AppPrefs.getInstance(app).setLicensed(true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = activity.findViewById(R.id.recyclerview);
            if (grid != null && grid.getChildCount() > 0) break;
            Thread.sleep(20);
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
