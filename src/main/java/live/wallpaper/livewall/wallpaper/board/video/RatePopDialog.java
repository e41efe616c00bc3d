/*
 * Runs a two-step rating prompt anchored to the bottom of the screen: the first yes or no answer
 * swaps the title and button texts and rebinds both buttons to a second question. A yes leads to
 * the store prompt and a no to the feedback prompt, which sends either an email or an in-app
 * FeedbackDialog depending on the remote flag pop_email_feedback.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

public class RatePopDialog extends Dialog {
    private TextView yesBtn;
    private TextView noBtn;
    private TextView popTitle;

    public RatePopDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        // Outside taps are ignored so the user answers through the buttons.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_rate_pop);
        // 设置Dialog大小
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.6f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Bottom gravity places the full-width dialog along the screen's lower edge instead of
        // centred.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        yesBtn = findViewById(R.id.pop_rate_dialog_yes_btn);
        noBtn = findViewById(R.id.pop_rate_dialog_no_btn);
        popTitle = findViewById(R.id.pop_rate_dialog_title);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatePrompt();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackPrompt();
            }
        });
    }

    /**
     * Replaces the first question in place rather than opening a new dialog; the new listeners
     * overwrite the original ones, so the first-step handlers never run again.
     */
    private void showFeedbackPrompt() {
        popTitle.setText(R.string.pop_rate_no_desc);
        yesBtn.setText(R.string.pop_rate_ques_ok_btn);
        noBtn.setText(R.string.pop_rate_ques_no_btn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseRemoteConfig.getInstance().getBoolean("pop_email_feedback")) {
                    sendFeedbackEmail(getContext());
                } else {
                    new FeedbackDialog(getContext()).show();
                }
                RatePopDialog.this.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePopDialog.this.dismiss();
            }
        });
    }

    /**
     * Second step after a yes: both buttons now end the dialog, with yes first opening this app's
     * store page.
     */
    private void showRatePrompt() {
        popTitle.setText(R.string.pop_rate_ok_desc);
        yesBtn.setText(R.string.pop_rate_ques_ok_btn);
        noBtn.setText(R.string.pop_rate_ques_no_btn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packName = getContext().getApplicationContext().getPackageName();
                AppUtils.openMarket(getContext(), packName);
                RatePopDialog.this.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePopDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Sends feedback to the address from remote config feedback_email, with the app name in the
     * subject and device details from FeedbackDialog.buildDeviceInfo below two blank lines in the
     * body.
     */
    public void sendFeedbackEmail(Context context) {
        String to = FirebaseRemoteConfig.getInstance().getString("feedback_email");
        String subject = "Feedback - " + context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + FeedbackDialog.buildDeviceInfo(context.getApplicationContext()));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Uri data = Uri.parse("mailto:" + to);
        // The action and data set last decide the launch: it goes out as ACTION_SENDTO to a mailto
        // address, and setData clears the message/rfc822 type set above.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(data);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AdEvents.logError("PopRateDialog136");
            new FeedbackDialog(getContext()).show();
        }
    }
}
