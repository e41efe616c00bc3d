/*
 * Binds the WebView with id webview to LicensesFragment's mWebView; Butter Knife's
 * findRequiredViewAsType throws if that view is missing or is not a WebView.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

public class LicensesFragment_ViewBinding implements Unbinder {
    public LicensesFragment_ViewBinding(LicensesFragment licensesFragment, View view) {
        licensesFragment.mWebView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'mWebView'", WebView.class);
    }

    /**
     * Nothing was stored here, so unbinding leaves mWebView set.
     */
    @Override
    public void unbind() {
    }
}
