/*
 * Tests the Tooltip builder and the ListPopupWindow it wraps. The tests reach the private popup
 * field by reflection and render the adapter's first row. They then drive that row's checkbox and
 * button to see how these act on the Tooltip. The width test checks that the popup width is
 * clamped between two dimension resources.
 */
package live.wallpaper.livewall.wallpaper.board.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;

@RunWith(RobolectricTestRunner.class)
public class TooltipTest {

    private final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private Tooltip.TooltipBuilder builder(View anchor) {
        // Content and description use framework strings, so the row text is known:
        // android.R.string.ok reads as "OK" in the default locale.
        return Tooltip.builder(activity).setContent(android.R.string.ok).setDescription(android.R.string.cancel)
                .setShowCheckbox(true).setAnchor(anchor);
    }

    private View row(Tooltip tooltip) {
        // getView with no convertView inflates a fresh row from the popup's adapter. The
        // assertions show that this row's checkbox and button still act on the tooltip.
        ListAdapter adapter = ((ListPopupWindow) TestApp.getField(tooltip, "popup")).getListView().getAdapter();
        return adapter.getView(0, null, null);
    }

    @Test
    public void shownAnchoredItsButtonCallsTheListenerOrDismisses() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        List<Tooltip> clicked = new ArrayList<>();
        Tooltip tooltip = builder(anchor).setListener(clicked::add).create();
        tooltip.show();
        ListPopupWindow popup = (ListPopupWindow) TestApp.getField(tooltip, "popup");
        assertTrue(popup.isShowing());
        // show opens the popup against the view that was given to setAnchor.
        assertSame(anchor, popup.getAnchorView());

        View row = row(tooltip);
        assertEquals("OK", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.desc).getVisibility());
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(tooltip.isChecked());
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(false);
        assertFalse(tooltip.isChecked());
        // With a listener set, the button calls it once and leaves the popup open. Without a
        // listener, the button dismisses the popup.
        row.findViewById(R.id.button).performClick();
        assertEquals(1, clicked.size());
        assertTrue(popup.isShowing());

        Tooltip plain = builder(anchor).create();
        plain.show();
        row(plain).findViewById(R.id.button).performClick();
        assertFalse(((ListPopupWindow) TestApp.getField(plain, "popup")).isShowing());
    }

    @Test
    public void widthStaysBetweenTheMinimumAndMaximum() {
        int min = activity.getResources().getDimensionPixelSize(R.dimen.tooltip_min_width);
        int max = activity.getResources().getDimensionPixelSize(R.dimen.tooltip_max_width);
        // No show is called, so the width is already set by create. Short content and the case
        // without a description both get the minimum width. A font scale of 12 makes the text wide
        // enough that the width is capped at the maximum.
        Tooltip small = builder(null).create();
        assertEquals(min, ((ListPopupWindow) TestApp.getField(small, "popup")).getWidth());
        Tooltip noDescription = Tooltip.builder(activity).setContent(android.R.string.ok).create();
        assertEquals(min, ((ListPopupWindow) TestApp.getField(noDescription, "popup")).getWidth());

        RuntimeEnvironment.setFontScale(12f);
        Tooltip large = builder(null).create();
        assertEquals(max, ((ListPopupWindow) TestApp.getField(large, "popup")).getWidth());
    }
}
