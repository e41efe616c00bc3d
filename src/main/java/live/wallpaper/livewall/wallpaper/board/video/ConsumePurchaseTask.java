package live.wallpaper.livewall.wallpaper.board.video;

import android.os.AsyncTask;
import android.util.Log;

import com.anjlab.android.iab.v3.c_2;

/**
 * Consumes productId on a background thread.
 */
public class ConsumePurchaseTask extends AsyncTask<Void, Void, Boolean> {
    private c_2 billingProcessor;
    private String productId;

    public ConsumePurchaseTask(c_2 billingProcessor, String productId) {
        super();
        this.billingProcessor = billingProcessor;
        this.productId = productId;
    }

    @Override
    protected Boolean doInBackground(Void[] p) {
        c_2.q listener = new c_2.q() {

            @Override
            public void a() {
                Log.e("Billing", "consumePurchase succ");
            }

            @Override
            public void b() {
                Log.d("Billing", "consumePurchase Fail");
            }
        };
        // Always returns true right after this call. The listener callbacks only write to the log,
        // so the result carries no outcome.
        billingProcessor.D(productId, listener);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean param) {
        super.onPostExecute(param);
    }
}
