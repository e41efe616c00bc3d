/*
 * Checks that the turn-off confirm dialog picks its message from its two boolean arguments and
 * calls its listener only when confirmed.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;

@RunWith(RobolectricTestRunner.class)
public class TurnOffDialogTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh host activity.
     */
    private final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void callsItsListenerOnlyOnConfirmAndNamesTheScreen() {
        List<String> confirmed = new ArrayList<>();
        // With the arguments true, false the text is the charging message. Cancel closes the
        // dialog without calling the listener, so the list stays empty.
        TurnOffDialog charging = new TurnOffDialog(activity, () -> confirmed.add("charging"), true, false);
        charging.show();
        assertEquals(activity.getString(R.string.turn_off_charging), ((TextView) charging.findViewById(R.id.turn_off_text)).getText().toString());
        charging.findViewById(R.id.turn_off_cancel_btn).performClick();
        assertTrue(confirmed.isEmpty());
        assertFalse(charging.isShowing());

        // With the arguments false, true the text is the locker message, and confirm adds exactly
        // one entry.
        TurnOffDialog locker = new TurnOffDialog(activity, () -> confirmed.add("locker"), false, true);
        locker.show();
        assertEquals(activity.getString(R.string.turn_off_locker), ((TextView) locker.findViewById(R.id.turn_off_text)).getText().toString());
        locker.findViewById(R.id.turn_off_confirm_btn).performClick();
        assertEquals(List.of("locker"), confirmed);
    }
}
