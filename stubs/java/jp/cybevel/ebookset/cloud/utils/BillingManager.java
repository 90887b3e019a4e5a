// Stand-in for the app-store subscription billing of the main screen (the store is not served
// here). It answers as a store that holds no purchase for this user: subscribe() and a restore
// buy nothing, and the subscription flag in the prefs stays false. Only a test's own call to the
// package-private setStorePurchaseForTest can make the store report a purchase.
package jp.cybevel.ebookset.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingManager {

    private static final String TAG = "BillingManager";

    /** Pref file and key the main screen reads to know whether the user subscribes. */
    private static final String PREF_NAME = "pref";
    private static final String KEY_USER_SUBSCRIBE = "SHARED_KEY_USER_SUBSCRIBE";

    public interface BillingCallback {
        void onPurchased(String productId);

        void onUpdatePrice(Double price);
    }

    /** Product the stand-in store reports as bought; null = nothing bought (always, outside tests). */
    private static String storePurchase = null;

    /** Test only: makes the stand-in store report productId as bought (null: nothing bought). */
    static void setStorePurchaseForTest(String productId) {
        storePurchase = productId;
    }

    private final Activity mActivity;
    private BillingCallback mCallback;

    public BillingManager(Activity activity) {
        mActivity = activity;
    }

    public BillingManager init(BillingCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Starts the subscription purchase; the stand-in store sells nothing. */
    public void subscribe() {
        Log.i(TAG, "subscribe: store not available");
        reportStorePurchase();
    }

    /** Asks the store for the user's earlier purchases and stores the answer. */
    public void onPurchaseHistoryRestored() {
        Log.i(TAG, "restore");
        reportStorePurchase();
    }

    public void onResume() {
        reportStorePurchase();
    }

    public void onDestroy() {
        mCallback = null;
    }

    /** No purchase screen is ever started, so no result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void reportStorePurchase() {
        String productId = storePurchase;
        mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_USER_SUBSCRIBE, productId != null).apply();
        if (productId != null && mCallback != null) {
            mCallback.onPurchased(productId);
        }
    }
}
