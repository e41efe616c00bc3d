/*
 * Asks the user to rate the app, with buttons to open the store page, open in-app feedback, or
 * cancel. Building it counts as a showing: the persisted rate pop counter in WallpaperPrefs is
 * incremented and a show event is logged.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

public class RateDialog extends Dialog {
    private View rateBtn;
    private View fbBtn;
    private View cancelBtn;

    public RateDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_rate);
        // Read then write through WallpaperPrefs, e.g. a stored 2 becomes 3; this runs in the
        // constructor, so a dialog that is built but never shown still counts.
        int curTime = WallpaperPrefs.getInstance().getRatePopTime();
        WallpaperPrefs.getInstance().setRatePopTime(curTime + 1);
        AdEvents.logRateDialogShow();
        // 设置Dialog大小
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.7f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);

        rateBtn = findViewById(R.id.rate_dialog_rate_btn);
        cancelBtn = findViewById(R.id.rate_dialog_cancel_btn);
        fbBtn = findViewById(R.id.rate_dialog_feedback_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RateDialog.this.dismiss();
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEvents.logRateClick();
                // Uses the app's own package name, so the store page opened is this app's listing.
                String packName = getContext().getApplicationContext().getPackageName();
                AppUtils.openMarket(getContext(), packName);
                RateDialog.this.dismiss();
            }
        });

        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback dialog is shown before this one dismisses, so the user moves
                // straight from one to the other.
                new FeedbackDialog(getContext()).show();
                RateDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
