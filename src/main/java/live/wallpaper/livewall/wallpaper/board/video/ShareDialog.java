/*
 * A full-width dialog. Its share button sends the app name and store page through the system share
 * chooser and then closes the dialog. On the reward path it also reads and updates the shared flag
 * and coin balance held by CoinManager, then posts an AdStateEvent on the default EventBus. Cancel
 * or a touch outside only closes it.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;

/**
 * Shares the app's store link. With reward, the first share also marks the user as shared and
 * adds one coin.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context, final boolean reward) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_share);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        // The copy is taken after setDimAmount, so lp keeps the 0.5 dim. If the copy came first,
        // setAttributes would put the earlier dim value back.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
                // Once isShared is true, no further coin is added, however often the dialog is
                // shown with reward. The share itself has already run on either path.
                if (reward && !CoinManager.getInstance().isShared()) {
                    CoinManager.getInstance().setShared(true);
                    CoinManager.getInstance().addCoins(1);
                    // false marks the balance change as not paid for by a rewarded ad.
                    EventBus.getDefault().post(new AdStateEvent(false));
                }
                dismiss();
            }
        });
        findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Builds an ACTION_SEND plain-text intent. Its subject and body are formatted from string
     * resources with the app name, and the body also gets the store page for this package name.
     */
    private void shareApp() {
        Context context = getContext();
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_subject, appName));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_body, appName,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        try {
            // NEW_TASK lets the chooser start from a context that is not an activity. If no
            // activity can handle the intent, the failure is only logged and the click handler
            // still dismisses the dialog.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            AdEvents.logEvent("share_failed");
        }
    }
}
