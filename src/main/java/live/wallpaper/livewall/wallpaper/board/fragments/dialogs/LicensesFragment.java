/*
 * Dialog that loads licenses.html from the app's assets into a WebView, with one button that only
 * closes it.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.wallpaper.livewall.R;

/**
 * The licences of the libraries the app uses, from the app's assets.
 */
public class LicensesFragment extends DialogFragment {
    @BindView(R.id.webview)
    WebView mWebView;

    public static void showLicensesDialog(FragmentManager fragmentManager) {
        new LicensesFragment().show(fragmentManager, "licenses");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_licenses, null);
        ButterKnife.bind(this, view);
        mWebView.loadUrl("file:///android_asset/licenses.html");
        // A null listener on the positive button still dismisses the dialog when it is tapped.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.about_licenses).setView(view)
                .setPositiveButton(R.string.close, null).create();
    }
}
