/*
 * Shows a full-width, lightly dimmed notice that the network is unavailable, closed by its single
 * button.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import live.wallpaper.livewall.R;

public class NoNetworkDialog extends Dialog {

    public NoNetworkDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        // Taps outside do not close it, so the button is the on-screen way out.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_no_network);

        View quitBtn = findViewById(R.id.dialog_no_network_btn);
        quitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoNetworkDialog.this.dismiss();
            }
        });

        // 设置Dialog大小
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.4f);
        // The 0.4 dim is set on the window before its attributes are copied, so it carries over
        // while only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
    }
}
