/*
 * Shows a full-width dialog with a single purchase button whose click reports to the caller's
 * PurchaseListener and then closes the dialog.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import live.wallpaper.livewall.R;

//pro dialog
public class GetProDialog extends Dialog {
    private PurchaseListener purchaseListener;

    public GetProDialog(Context context, PurchaseListener purchaseListener) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_get_pro);
        this.purchaseListener = purchaseListener;

        View quitBtn = findViewById(R.id.purchase_btn);
        quitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener may be null; the dialog still dismisses, so the click then just
                // closes it.
                if (GetProDialog.this.purchaseListener != null) {
                    GetProDialog.this.purchaseListener.onPurchase();
                }
                GetProDialog.this.dismiss();
            }
        });

        // 设置Dialog大小
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        // Copying the current attributes first keeps theme settings; only width and height are
        // replaced.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
    }

    /**
     * Callback for the purchase button, invoked on the click before the dialog dismisses; it
     * carries no data.
     */
    public interface PurchaseListener {
        void onPurchase();
    }
}
