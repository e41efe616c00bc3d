/*
 * Inflates the about screen, shows the installed version name prefixed with "v", and opens the
 * licences dialog on tap. The toolbar's navigation button hands control back to the hosting
 * activity.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.fragments.dialogs.LicensesFragment;
import live.wallpaper.livewall.wallpaper.board.utils.listeners.ActionCallback;

/**
 * The app's name and version, and its licences.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold toolbar, about_version and about_licenses. The navigation listener
        // casts the host to ActionCallback only when tapped, so a host without that interface
        // fails at tap time.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> ((ActionCallback) getActivity()).onAction());
        // If the package lookup throws, the version view keeps whatever text the layout gives it.
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText("v" + version);
        } catch (Exception ignored) {
        }
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        view.findViewById(R.id.about_licenses).setOnClickListener(v -> LicensesFragment.showLicensesDialog(getChildFragmentManager()));
        return view;
    }
}
