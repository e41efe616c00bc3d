/*
 * Looks up the number picker and the minute and hour radio buttons in the given dialog view and
 * assigns them to RefreshDurationFragment's fields in one constructor call.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

public class RefreshDurationFragment_ViewBinding implements Unbinder {
    public RefreshDurationFragment_ViewBinding(RefreshDurationFragment refreshDurationFragment, View view) {
        // Each lookup throws if its id is absent or has another view type, so the layout must hold
        // all three.
        refreshDurationFragment.mNumberPicker = Utils.findRequiredViewAsType(view, R.id.number_picker, "field 'mNumberPicker'", NumberPicker.class);
        refreshDurationFragment.mMinute = Utils.findRequiredViewAsType(view, R.id.minute, "field 'mMinute'", AppCompatRadioButton.class);
        refreshDurationFragment.mHour = Utils.findRequiredViewAsType(view, R.id.hour, "field 'mHour'", AppCompatRadioButton.class);
    }

    /**
     * Holds no references, so the fragment's three fields stay set after unbind.
     */
    @Override
    public void unbind() {
    }
}
