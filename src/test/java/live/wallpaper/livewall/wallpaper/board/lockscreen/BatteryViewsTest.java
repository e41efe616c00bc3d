/*
 * Checks custom views by rendering or measuring them inside a plain AppCompatActivity. It covers
 * the battery icon's pixels at given levels and charging states, the header's height taken from a
 * ratio, the clock's date text and the video view's size.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import live.wallpaper.livewall.wallpaper.board.utils.views.HeaderView;
import live.wallpaper.livewall.wallpaper.board.video.FullScreenVideoView;

@RunWith(RobolectricTestRunner.class)
public class BatteryViewsTest {

    private final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Lays the icon out at 40 by 80 in a frame and sets level and charging after the first layout
     * pass. It then draws into a bitmap of the same size so single pixels can be checked.
     */
    private Bitmap draw(int level, boolean charging) {
        BatteryIconView view = new BatteryIconView(activity, null);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(40, 80));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        view.setProgress(level);
        view.setCharging(charging);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void batteryIconFillsAndColoursByLevelAndDrawsTheBoltWhileCharging() {
        // Pixel (30, 76), near the bottom, shows the fill: opaque colours that differ at 10 and
        // 20, a third colour at 50.
        assertEquals(0xFFFF5353, draw(10, false).getPixel(30, 76));
        assertEquals(0xFFFFA853, draw(20, false).getPixel(30, 76));
        Bitmap half = draw(50, false);
        assertEquals(0xFFFCFCFC, half.getPixel(30, 76));
        // At 50 the fill stays below y 20, so (30, 20) is transparent.
        assertEquals(0, half.getPixel(30, 20));
        // (12, 8) stays transparent unless charging, when the bolt paints it opaque white.
        assertEquals(0, half.getPixel(12, 8));
        assertEquals(0xFFFFFFFF, draw(50, true).getPixel(12, 8));
    }

    @Test
    public void headerViewTakesItsHeightFromItsWidth() {
        HeaderView header = new HeaderView(activity, null);
        header.measure(exactly(1600), exactly(10));
        // By default the height is the width times 9 over 16: 1600 gives 900 and the exact 10 is
        // ignored. setAspectRatio(4, 3) then gives 1600 times 3 over 4, 1200.
        assertEquals(900, header.getMeasuredHeight());
        header.setAspectRatio(4, 3);
        assertEquals(1200, header.getMeasuredHeight());

        // widthRatio and heightRatio attributes of 1 make the height equal the width: 500 gives
        // 500.
        HeaderView square = new HeaderView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.widthRatio, "1").addAttribute(R.attr.heightRatio, "1").build());
        square.measure(exactly(500), exactly(10));
        assertEquals(500, square.getMeasuredHeight());
    }

    @Test
    public void clockShowsTodaysDateOnceAttached() {
        CustomDigitalClock clock = new CustomDigitalClock(activity, null);
        activity.setContentView(clock);
        // The expected date is formatted in the default locale when the test runs, so it matches
        // only if the day doesn't change during the test.
        assertEquals(new SimpleDateFormat("EEE, MMMM d").format(new Date()), clock.getText().toString());
    }

    @Test
    public void fullScreenVideoViewTakesTheSizeItIsGiven() {
        FullScreenVideoView video = new FullScreenVideoView(activity, null);
        // Given exact sizes, the view keeps both rather than fitting them to a video's shape.
        video.measure(exactly(500), exactly(300));
        assertEquals(500, video.getMeasuredWidth());
        assertEquals(300, video.getMeasuredHeight());
    }
}
