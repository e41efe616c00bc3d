/*
 * Edits the stored refresh duration, which is kept in minutes, as a number from 1 to 59 plus a
 * minute-or-hour choice. OK converts the choice back to minutes; cancel changes nothing.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.wallpaper.livewall.R;
import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * Sets how often the catalogue is fetched again: a number of minutes or hours.
 */
public class RefreshDurationFragment extends DialogFragment {
    @BindView(R.id.number_picker)
    NumberPicker mNumberPicker;
    @BindView(R.id.minute)
    AppCompatRadioButton mMinute;
    @BindView(R.id.hour)
    AppCompatRadioButton mHour;

    public static void showRefreshDurationDialog(FragmentManager fragmentManager) {
        new RefreshDurationFragment().show(fragmentManager, "refresh_duration");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_refresh_duration, null);
        ButterKnife.bind(this, view);
        final AppPrefs prefs = AppPrefs.getInstance(getActivity());
        int minutes = prefs.getRefreshDuration();
        // A multiple of 60 is shown in hours: 120 shows 2 with Hour checked, and 45 shows 45 with
        // Minute checked.
        boolean inHours = minutes % 60 == 0;
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(59);
        // The picker's range is set first, so this value is taken within 1 to 59.
        mNumberPicker.setValue(inHours ? minutes / 60 : minutes);
        mHour.setChecked(inHours);
        mMinute.setChecked(!inHours);
        // On OK the saved minutes are the picker value times 60 when Hour is checked: 3 with Hour
        // saves 180, and 3 with Minute saves 3.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.pref_refresh_duration).setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        prefs.setRefreshDuration(mNumberPicker.getValue() * (mHour.isChecked() ? 60 : 1)))
                .setNegativeButton(R.string.cancel, null).create();
    }
}
