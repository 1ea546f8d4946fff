/*
 * Wraps one purchase record. The raw JSON and the signature are kept exactly as given, while the
 * getters read fields from a parsed copy. Construction throws on malformed JSON.
 */
package org.norbeto.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service signed it: the original JSON and its signature.
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;
    private final JSONObject mJson;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() { return mJson.optString("orderId"); }
    public String getSku() { return mJson.optString("productId"); }
    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
    /**
     * Prefers "token"; if that key is absent it falls back to "purchaseToken", and it yields an
     * empty string when neither exists.
     */
    public String getToken() { return mJson.optString("token", mJson.optString("purchaseToken")); }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    public String toString() {
        return "Purchase(" + mItemType + "):" + mOriginalJson;
    }
}
