/*
 * Collects free-text feedback and posts it as a form, with a device summary, to a URL read from
 * Firebase Remote Config. The send button and the keyboard's send action both go through
 * submitFeedback. That method ignores empty text, checks connectivity, queues the asynchronous
 * POST, and then confirms and closes the dialog at once. The HTTP outcome is only logged, so the
 * success message appears whatever the server does. getCountry and buildDeviceInfo are static and
 * need only a Context.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

public class FeedbackDialog extends Dialog implements TextView.OnEditorActionListener {
    private View sendButton;
    private View cancelButton;
    private EditText feedbackEdit;
    /**
     * Each dialog builds its own OkHttpClient, and enqueued requests run on that client's
     * background threads.
     */
    private OkHttpClient client = new OkHttpClient();

    public FeedbackDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_feedback);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.3f);
        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        sendButton = findViewById(R.id.dialog_feedback_send);
        cancelButton = findViewById(R.id.dialog_feedback_cancel);
        feedbackEdit = findViewById(R.id.dialog_feedback_edit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        feedbackEdit.setOnEditorActionListener(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        Log.d("FeedbackDialog","send");
        String content = feedbackEdit.getText().toString();
        // Empty text is ignored with no message and the dialog stays open, while text of only
        // spaces is still sent.
        if (content.isEmpty()) {
            return;
        }
        if (AppUtils.isNetworkAvailable(getContext())) {
            postFeedback(content, buildDeviceInfo(getContext()));
            // The success toast does not wait for the request; it follows as soon as the call is
            // queued.
            Toast.makeText(getContext(), getContext().getString(R.string.feedback_ok), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
        }
    }


    public static String getCountry(Context context) {
        String country = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The SIM country can be null or empty. A null reaching toLowerCase throws and is
                // swallowed by the catch, and both cases fall through to the locale's country.
                country = tm.getSimCountryIso();
                country = country.toLowerCase();
            }
        } catch (Throwable e) {
        }

        if (country == null || country.equals("")) {
            // The default locale's country, lower-cased, which may itself be empty.
            country = Locale.getDefault().getCountry().toLowerCase();
        }

        return country;
    }

    public static String buildDeviceInfo(Context appContext) {
        // Each entry is a newline-prefixed key=value line, so the text starts with a newline. For
        // example, a density of 2.0 gives the line Density=2.0.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\nPhoneModel=" + android.os.Build.MODEL);
        stringBuffer.append("\nROM=" + android.os.Build.DISPLAY);
        stringBuffer.append("\nDensity=" + appContext.getResources().getDisplayMetrics().density);
        stringBuffer.append("\nAndroidVersion=" + android.os.Build.VERSION.RELEASE);
        String versionName = "";
        stringBuffer.append("\nCountry=" + getCountry(appContext));
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // If the package lookup fails, AppVersion is sent as an empty value.
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        stringBuffer.append("\nAppVersion=" + versionName);

        return stringBuffer.toString();
    }

    private void postFeedback(String feedbackContent, String deviceDetails) {
        FormBody.Builder builder = new FormBody.Builder();
        // The feedback_email field always carries the fixed word feedback, not anything the user
        // typed.
        builder.add("feedback_email", "feedback");
        builder.add("feedback_content",feedbackContent);
        builder.add("feedback_device", deviceDetails);
        FormBody formBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        // The URL is read from Remote Config each time feedback is sent. Request.Builder throws if
        // the value is not a valid http or https URL.
        requestBuilder.url(FirebaseRemoteConfig.getInstance().getString("feedback_url"));
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs for any HTTP status. Closing the response releases its
                // connection without reading the body.
                response.close();
                Log.d("FeedbackDialog","send feedback succ");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FeedbackDialog","send feedback err");
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the rest of the editor action to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitFeedback();
        }
        return false;
    }
}
