/*
 * A full-width prompt. The rate button logs the click, records it in WallpaperPrefs and opens the
 * store listing before dismissing, while close or an outside touch only dismisses. Every show()
 * updates the stored show count and last-shown time in WallpaperPrefs, which persist across
 * showings.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

/**
 * Rating prompt shown on launch. Each showing is counted and stamped; rating marks it clicked, so
 * it is not shown again, and opens the store page.
 */
public class SuperRateDialog extends Dialog {

    public SuperRateDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_super_rate);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // A 0.6 dim, set before the attributes are copied so that setAttributes keeps it.
        window.setDimAmount(0.6f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        findViewById(R.id.super_rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEvents.logRateClick();
                WallpaperPrefs.getInstance().markSuperRateClicked();
                // The application context's package name is this app's own id, so the store opens
                // this app's listing.
                AppUtils.openMarket(getContext(), getContext().getApplicationContext().getPackageName());
                dismiss();
            }
        });
        findViewById(R.id.super_rate_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Bookkeeping runs only after super.show() returns, so a show that throws is not counted.
        // For example, a stored count of 2 becomes 3, and the timestamp is the current wall-clock
        // time in milliseconds.
        super.show();
        WallpaperPrefs prefs = WallpaperPrefs.getInstance();
        prefs.setSuperRatePopTime(prefs.getSuperRatePopTime() + 1);
        prefs.setLastSuperRatePopTime(System.currentTimeMillis());
        AdEvents.logRateDialogShow();
    }
}
