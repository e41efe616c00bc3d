package helpers.kit.core.common.licenses;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the store's licence check (the licence server can't be reached here). It always
 * refuses: the callback hears "not licensed" on the main thread.
 */
public class LicenseHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseHelper(Activity activity) {
    }

    public void run(String licenseKey, byte[] salt, LicenseCallback callback) {
        handler.post(() -> callback.onLicenseChecked(false));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
