/*
 * A full-width yes/no dialog. Confirm first dismisses it and then runs the caller's callback,
 * while cancel or a touch outside dismisses it with no call. Whatever the caller spends therefore
 * happens only in the callback.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import live.wallpaper.livewall.R;

/**
 * Asks before a coin is spent on a wallpaper; only the confirm button calls back.
 */
public class UnlockConfirmDialog extends Dialog {

    /**
     * callback must not be null, because confirm calls it without a check.
     */
    public UnlockConfirmDialog(Context context, final Callback callback) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_unlock_confirm);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        findViewById(R.id.unlock_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the callback may show another dialog or
                // screen without this one still open.
                dismiss();
                callback.onConfirm();
            }
        });
        findViewById(R.id.unlock_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface Callback {
        void onConfirm();
    }
}
