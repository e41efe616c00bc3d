/*
 * Builds a full-width dialog over a half-dimmed background. Its message depends on charging, and
 * when locker is true the window can show above the keyguard. Confirm dismisses and then calls the
 * listener; cancel and a touch outside only dismiss.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import live.wallpaper.livewall.R;

/**
 * Asks before the charging screen (charging) or the video lock screen is turned off; only the
 * confirm button calls back. Opened from the lock screen (locker), it shows over the keyguard.
 */
public class TurnOffDialog extends Dialog {

    public TurnOffDialog(Context context, final OnConfirmListener listener, boolean charging, boolean locker) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_turn_off);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        // The current attributes are copied first, so the theme's other window settings survive
        // when setAttributes writes the changed width, height and flags back.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen.
        if (locker) lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(lp);

        ((TextView) findViewById(R.id.turn_off_text)).setText(charging ? R.string.turn_off_charging : R.string.turn_off_locker);
        findViewById(R.id.turn_off_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the callback runs with the dialog already closed.
                dismiss();
                listener.onConfirm();
            }
        });
        findViewById(R.id.turn_off_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
