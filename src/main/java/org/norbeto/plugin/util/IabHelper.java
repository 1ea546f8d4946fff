/*
 * Binds to the billing service and checks support, then offers purchase, inventory query and
 * consume. Setup must have connected, so that mService is set, before any other call. A single
 * in-progress flag allows one query, consume or purchase at a time. launchPurchaseFlow holds the
 * flag until handleActivityResult gets the purchase screen's result, so the activity must forward
 * its activity results. Query and consume run on a new thread and post back to the main thread,
 * where the flag is cleared and the listener is called.
 */
package org.norbeto.plugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks to Google Play's in-app billing service (version 3 of its bound-service contract). The
 * service's calls block, so queries and consumption run on a worker thread and their listeners are
 * called on the main thread. Each purchase is checked against the app's base64 public key.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the service itself. The negative codes are produced here for
     * failures on this side and travel in IabResult the same way.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * This item type is passed to every service call here.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These keys are read from or written to the service's Bundles, so they must match the
     * service's names exactly.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Called on the main thread once billing support is known. When binding fails, startSetup
     * calls it straight away on the caller's thread instead.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * The Purchase is null on any failure and non-null only after its signature has been verified.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Gets the same Purchase that was passed to consumeAsync, whatever the result.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final String TAG = "IabHelper";
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Every posted result (setup, query and consume) goes through this main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set by dispose. Late query and consume results check it and skip their listeners, and a
     * connection arriving after dispose is ignored.
     */
    private boolean mDisposed = false;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync. While it is set, any further query,
     * consume or purchase throws.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used only in messages; empty when none runs.
     */
    private String mAsyncOperation = "";
    /**
     * Null until the service connects, and null again after it disconnects or after dispose.
     * checkSetupDone treats a non-null value as set up.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code of the current purchase flow; handleActivityResult ignores results carrying any
     * other code.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for its result; handling the result or dispose
     * clears it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The application context is kept, so bindService and unbindService use the same context
     * whichever activity built the helper.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                // After dispose a late connection is ignored, and the setup listener is never
                // called.
                if (mDisposed) return;
                // The binder is stored on the main thread before the worker runs, so
                // checkSetupDone already passes here, before isBillingSupported has answered.
                mService = service == null ? null : IInAppBillingService.Stub.asInterface(service);
                background(new Runnable() {
                    public void run() {
                        // Starting from 3 means a null service reports unavailable instead of
                        // success; a call that throws reports -1001.
                        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                        try {
                            if (mService != null) {
                                response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                            }
                        } catch (Exception e) {
                            response = IABHELPER_REMOTE_EXCEPTION;
                        }
                        // The worker's result goes through deliverSetup so the listener runs on
                        // the main thread. Only code 0 gets the success message.
                        deliverSetup(listener, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful." : "Billing service unavailable on device."));
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped, so later calls fail checkSetupDone until the service
                // connects again. If it reconnects, onServiceConnected runs again and the setup
                // listener is called a second time.
                mService = null;
            }
        };
        // bindService needs an explicit intent, and setPackage makes this one explicit.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means no connection will come, so the listener hears code 3 at once, on
        // the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void deliverSetup(final OnIabSetupFinishedListener listener, final IabResult result) {
        mHandler.post(new Runnable() {
            public void run() {
                // With a null listener the result is dropped.
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * A second call skips unbinding because mServiceConn is already null. A worker that reads
     * mService after this gets null and fails into its catch, and its listener is then skipped
     * through mDisposed.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Called after each operation completes. A caller can also call it when a purchase result
     * never reaches handleActivityResult; until then every later operation throws in
     * flagStartAsync.
     */
    public void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Throws instead of queuing. For example, consumeAsync during a query throws "Can't start
     * async operation (consume) because another async operation (refresh inventory) is in
     * progress."
     */
    private void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void checkSetupDone(String operation) {
        if (mService == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Starts the store's purchase screen, and the outcome arrives later through
     * handleActivityResult. If starting fails, the listener is called with a null purchase before
     * this method returns.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Checked before flagStartAsync, so a helper that is not set up throws without leaving the
        // flag set.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // A blocking service call made on the caller's thread, unlike query and consume.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before startIntentSenderForResult, because handleActivityResult matches
                // the returning result against these two.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the flag still set; handleActivityResult clears it.
                return;
            }
        } catch (android.content.IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (Exception e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Each failure path clears the flag here and informs the listener at once with a null
        // purchase.
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /** Returns true when the result was the purchase flow's and was handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For another request code, or when no flow is waiting, it returns false so the caller's
        // own handling can run. A second delivery of the same result also returns false because
        // the listener was cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and flag are cleared before the listener runs, so the listener may start
        // another operation such as consumeAsync.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // getResponseCode counts a missing RESPONSE_CODE as 0, so a reply holding only data
            // and signature counts as OK.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // RESULT_OK with response 0 goes on to parse and verify. RESULT_OK with any other
            // response, for example 7, passes 7 on. RESULT_CANCELED gives -1005 whatever the
            // response, and any other result code gives -1006.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                try {
                    // Parsing comes before verification. If the Purchase constructor throws, the
                    // result is -1002 and no purchase is passed on.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } else {
                        // A purchase whose signature fails is never handed to the listener.
                        purchase = null;
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                    }
                } catch (Exception e) {
                    purchase = null;
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchashing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Fills a new Inventory with owned purchases and, when querySkuDetails is true, with details
     * for those SKUs and itemSkus. The listener gets the inventory even on error, holding whatever
     * was added before the failure.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
                                    final List<String> subsSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        background(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // Details are fetched only after purchases succeed, because querySkuDetails
                    // takes the owned SKUs from inv.
                    int response = queryPurchases(inv);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inv, itemSkus);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items or prices).");
                    }
                } catch (Exception e) {
                    // Any exception, such as a null mService after dispose, is reported as -1001.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                final IabResult fin = result;
                // flagEndAsync runs even after dispose; only the listener call is skipped.
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(fin, inv);
                    }
                });
            }
        });
    }

    /**
     * Consumes the purchase by its token on a worker thread and reports on the main thread, where
     * the flag is cleared.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        background(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                try {
                    // A null or empty token never reaches the service and gives -1007.
                    if (TextUtils.isEmpty(token)) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                    } else {
                        // The service's code is passed on as it is: 0 means consumed, and any
                        // other value reaches the listener unchanged.
                        int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                }
                final IabResult fin = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, fin);
                    }
                });
            }
        });
    }

    /** Adds the owned purchases whose signatures hold; the others are left out. */
    private int queryPurchases(Inventory inv) throws Exception {
        // A null token asks for the first page. Each reply's continuation token asks for the next
        // page, and an empty or missing token ends the loop. A first page carrying a token
        // followed by a page without one takes two calls.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            // A reply that says OK but carries no data list counts as -1002.
            if (!owned.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)) return IABHELPER_BAD_RESPONSE;
            ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are paired by index: signatures.get(i) is the signature of
            // purchases.get(i).
            for (int i = 0; i < purchases.size(); i++) {
                if (verifyPurchase(mSignatureBase64, purchases.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
                } else {
                    // A failed signature is logged and skipped; the overall result stays OK.
                    Log.w(TAG, "Purchase signature verification FAILED: " + purchases.get(i));
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks for details of the owned SKUs plus moreSkus, each SKU once: owned [a] and moreSkus [a,
     * b] give the query [a, b].
     */
    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws Exception {
        ArrayList<String> skus = new ArrayList<String>();
        for (Purchase p : inv.getAllPurchases()) skus.add(p.getSku());
        if (moreSkus != null) {
            for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
        }
        // With nothing to ask, it returns OK without calling the service.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        // Without a details list it reports the reply's code, or -1002 when that code is OK or
        // missing.
        if (!details.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCode(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * A null bundle or a missing key counts as 0. Any Number type works, and a value of another
     * type throws ClassCastException.
     */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        return ((Number) o).intValue();
    }

    /** True when the signature is the base64 SHA1withRSA signature of the data under the key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument fails verification before any key or signature work is done.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is base64 of X.509-encoded public key bytes. A malformed key or signature
            // lands in the catch and returns false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The data is verified as its UTF-8 bytes, exactly as the service returned the string,
            // so reformatting the JSON first would break the check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Each call starts its own thread named IabHelper. The flag keeps purchase, query and consume
     * to one at a time, but the setup worker is not flagged.
     */
    private void background(Runnable r) {
        new Thread(r, "IabHelper").start();
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
