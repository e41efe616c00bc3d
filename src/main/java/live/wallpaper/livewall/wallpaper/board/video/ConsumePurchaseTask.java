/*
 * Consumes one purchased product through the billing library, starting from an AsyncTask
 * background thread. doInBackground only starts the asynchronous consume and returns true at once.
 * The task result therefore never reflects whether consumption succeeded, and the listener just
 * logs the outcome.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.os.AsyncTask;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;

public class ConsumePurchaseTask extends AsyncTask<Void, Void, Boolean> {
    private BillingProcessor billingProcessor;
    private String productId;

    public ConsumePurchaseTask(BillingProcessor billingProcessor, String productId) {
        super();
        this.billingProcessor = billingProcessor;
        this.productId = productId;
    }

    @Override
    protected Boolean doInBackground(Void[] p) {
        BillingProcessor.IPurchasesResponseListener listener = new BillingProcessor.IPurchasesResponseListener() {

            @Override
            public void onPurchasesSuccess() {
                Log.e("Billing", "consumePurchase succ");
            }

            @Override
            public void onPurchasesError() {
                Log.d("Billing", "consumePurchase Fail");
            }
        };
        billingProcessor.consumePurchaseAsync(productId, listener);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean param) {
        super.onPostExecute(param);
    }
}
