// Stand-in for Google Play's billing service (a store host, not rebuilt). It lists the products of
// products.json beside it and owns nothing. Its purchase screen ends unpaid; only a test's own call
// to setPaid makes it sell, signing the purchase with the key that the test gives.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BUY_ACTION = "com.android.vending.billing.BUY";
    private final Context mContext;
    private final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();
    /** Owned purchases: token to {data, signature}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private PrivateKey mPaidSigner = null;
    private Intent mLastBuy = null;
    private int mOrders = 0;

    public BillingServiceStandIn(Context context) throws Exception {
        mContext = context;
        InputStream in = BillingServiceStandIn.class.getResourceAsStream("products.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        JSONArray products = new JSONArray(out.toString("UTF-8"));
        for (int i = 0; i < products.length(); i++) {
            mProducts.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
        }
    }

    /** For a test only: purchases are paid from now on, signed with this key (null: unpaid again). */
    public void setPaid(PrivateKey signer) {
        mPaidSigner = signer;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only inapp is reported as supported here, while the Play billing service also supports
        // subs on devices that have subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * type is ignored here; the Play service answers by the given type.
     */
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) details.add(mProducts.get(sku).toString());
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        if (!mProducts.containsKey(sku)) return response(4);
        for (String[] owned : mOwned.values()) {
            if (owned[0].contains("\"productId\":\"" + sku + "\"")) return response(7);
        }
        Intent buy = new Intent(BUY_ACTION).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("developerPayload", payload);
        mLastBuy = buy;
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    /** The purchase screen's answer to the last buy intent, returned with Activity.RESULT_OK. */
    public synchronized Intent answerBuy() throws Exception {
        Intent buy = mLastBuy, result = new Intent();
        if (mPaidSigner == null) {
            return result.putExtra("RESPONSE_CODE", 1);
        }
        mOrders++;
        String token = "token." + System.nanoTime() + "." + mOrders;
        JSONObject data = new JSONObject().put("orderId", "GPA.0000-" + mOrders)
                .put("packageName", buy.getStringExtra("packageName")).put("productId", buy.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buy.getStringExtra("developerPayload")).put("purchaseToken", token);
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(mPaidSigner);
        sig.update(data.toString().getBytes("UTF-8"));
        String signature = Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
        mOwned.put(token, new String[] {data.toString(), signature});
        return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString())
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /**
     * type and continuationToken are ignored: every owned purchase comes in one page, unlike the
     * Play service, which filters by type and may page with INAPP_CONTINUATION_TOKEN.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (String[] owned : mOwned.values()) {
            try {
                items.add(new JSONObject(owned[0]).getString("productId"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            data.add(owned[0]);
            signatures.add(owned[1]);
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
