/*
 * Tells the user a download failed and offers two buttons. One closes the dialog; the other opens
 * FeedbackDialog on the same context and then closes this one. Tapping outside also closes it, and
 * the window is stretched to full width with a 40% dim behind it.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import live.wallpaper.livewall.R;

public class DownloadFailedDialog extends Dialog {
    public DownloadFailedDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_download_failed);
        findViewById(R.id.dialog_download_fail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_download_fail_bug_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback dialog gets the context, not this dialog, so it stays up after this
                // one is dismissed.
                Dialog dialog = new FeedbackDialog(getContext());
                dialog.show();
                dismiss();
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.4f);
        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
