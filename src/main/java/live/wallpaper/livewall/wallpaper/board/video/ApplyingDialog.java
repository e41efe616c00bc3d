/*
 * Shows a progress dialog that, after 500 ms, swaps the spinner for a done icon and the applied
 * message, then closes itself at 1000 ms. Both timed steps are posted from the constructor, so the
 * timing starts when the dialog is built, not when it is shown. Tapping outside does not close it.
 * If the dialog is closed any other way first, the dismiss override removes the pending steps.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import live.wallpaper.livewall.R;

public class ApplyingDialog extends Dialog {
    /**
     * Built with no Looper argument, so it uses the constructing thread's looper, which then runs
     * both timed steps.
     */
    private Handler handler = new Handler();
    private Runnable showDoneRunnable;
    private Runnable dismissRunnable;
    /**
     * Set only by the timed dismiss step, so dismiss() then knows no step is left to cancel.
     */
    private boolean finished = false;

    public ApplyingDialog(final Activity activity) {
        super(activity, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_applying);

        final View progressView = findViewById(R.id.apply_progress);
        final View doneIconView = findViewById(R.id.apply_done_icon);
        final TextView statusText = findViewById(R.id.apply_str);

        showDoneRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips UI work if the activity was destroyed during the delay.
                if (activity.isDestroyed()) return;
                progressView.setVisibility(View.INVISIBLE);
                doneIconView.setVisibility(View.VISIBLE);
                statusText.setText(R.string.wallpaper_applied);
            }
        };
        handler.postDelayed(showDoneRunnable, 500);

        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) return;
                finished = true;
                dismiss();
            }
        };
        handler.postDelayed(dismissRunnable, 1000);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        // Copying the current attributes first keeps the theme's other window settings, and only
        // width and height are replaced.
        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void dismiss() {
        if (!finished) {
            handler.removeCallbacks(showDoneRunnable);
            handler.removeCallbacks(dismissRunnable);
        }
        super.dismiss();
    }
}
