/*
 * Shows the donation product ids as a list dialog, and tapping one starts a purchase through a
 * BillingProcessor built with the key from the arguments. The fragment is its own billing handler,
 * but it only logs purchases and errors. The processor is released when the fragment is destroyed.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import live.wallpaper.livewall.R;

/**
 * The donation dialog: lists the donation products; a tap asks billing to buy one.
 */
public class InAppBillingFragment extends DialogFragment implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;

    /**
     * Key and ids travel in the arguments Bundle so the fragment manager can rebuild the dialog,
     * for example after rotation; the fragment's tag is "donation".
     */
    public static void showInAppBillingDialog(FragmentManager fragmentManager, String key, String[] productIds) {
        InAppBillingFragment fragment = new InAppBillingFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putStringArray("product_ids", productIds);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "donation");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list shows the raw product ids, and which indexes the same array, so tapping item 2
        // buys ids[2].
        final String[] ids = getArguments().getStringArray("product_ids");
        // A new processor is made each time the dialog is created.
        billingProcessor = new BillingProcessor(getActivity(), getArguments().getString("key"), this);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.navigation_view_donate)
                .setItems(ids, (dialog, which) -> billingProcessor.purchase(getActivity(), ids[which])).create();
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreateDialog has run.
        if (billingProcessor != null) billingProcessor.release();
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        Log.i("InAppBilling", "donated: " + productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("InAppBilling", "billing error: " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }
}
