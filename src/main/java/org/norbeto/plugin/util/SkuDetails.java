/*
 * Holds one product listing, parsed from JSON at construction, which throws on malformed input;
 * each getter reads one field and gives an empty string or zero when that field is missing.
 */
package org.norbeto.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service lists it.
 */
public class SkuDetails {
    private final String mItemType;
    private final JSONObject mJson;

    public SkuDetails(String itemType, String json) throws JSONException {
        mItemType = itemType;
        mJson = new JSONObject(json);
    }

    public String getSku() { return mJson.optString("productId"); }
    /**
     * Falls back to the item type given to the constructor when the JSON has no "type".
     */
    public String getType() { return mJson.optString("type", mItemType); }
    public String getPrice() { return mJson.optString("price"); }
    public long getPriceAmountMicros() { return mJson.optLong("price_amount_micros"); }
    public String getPriceCurrencyCode() { return mJson.optString("price_currency_code"); }
    public String getTitle() { return mJson.optString("title"); }
    public String getDescription() { return mJson.optString("description"); }
}
