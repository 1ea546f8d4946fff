/*
 * Connects a JavaScript game layer to Google Sign-In and to the IabHelper in-app billing wrapper,
 * and sends every outcome back through ExportJavaFunction.CallBackToJS. The constructor stores the
 * Activity and itself in static fields, loads the signature key, builds the sign-in client and
 * starts billing setup. The static entry points rely on those fields, so calling any of them
 * before construction reaches null fields. A purchase goes from launchPurchaseFlow to
 * mPurchaseFinishedListener, then to handlePurchase, which queues it in mPurchases and reports it
 * through payResult; consumePurchase later consumes the first queued entry. Inventory queries
 * rebuild mOwnedSkuMap and mPurchases, and onActivityResult routes both sign-in and billing
 * results.
 */
package org.norbeto.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.norbeto.wokfb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import eldetia.game.browser.ExportJavaFunction;

import org.norbeto.plugin.util.IabBroadcastReceiver;
import org.norbeto.plugin.util.IabHelper;
import org.norbeto.plugin.util.IabResult;
import org.norbeto.plugin.util.Inventory;
import org.norbeto.plugin.util.Purchase;
import org.norbeto.plugin.util.SkuDetails;
import org.json.JSONException;
import org.json.JSONObject;

import utils.YlHttpPost;

/** 使用 Google Play 作為登入、消費工具
 *
 */
public class pluginGooglPlay implements PluginInterface, IabBroadcastReceiver.IabBroadcastListener {

    private static String                   TAG                     = pluginGooglPlay.class.getSimpleName();    // 標籤
    private static final int                REQUEST_RESOLVE_ERROR   = 1001;                                     // 要求解決錯誤
    /**
     * Bundle key under which onSaveInstanceState stores mResolvingError.
     */
    private static final String             STATE_RESOLVING_ERROR   = "resolving_error";                        // 狀態解析錯誤
    /**
     * Request code given to startActivityForResult by googleSignIn; onActivityResult checks it to
     * route the result to handleSignInResult.
     */
    private static final int                GOOGLE_SIGN_IN          = 7001;                                     // GOOGLE SIGN IN
    /**
     * Request code passed to mHelper.launchPurchaseFlow; onActivityResult forwards every result to
     * mHelper, which receives this code back with the purchase result.
     */
    private static final int                RC_REQUEST              = 10001;                                    // 購買請求碼

    /**
     * Static and set by the constructor, so the most recently constructed instance's Activity is
     * the one every static method uses.
     */
    private static Activity                 mContext;                                                           // The context or activity we're working in.
    private        boolean                  mDebug;                                                             // 是否除錯模式
    /**
     * SKUs sent with each inventory query. addQueryListItem fills it without duplicates, and
     * nothing here removes entries.
     */
    private static ArrayList<String>        mItemSkusList           = new ArrayList<String>();                  // 商品的選項 (消費的選項)
    /**
     * Keyed by SKU and filled from inventory query results; a later query overwrites entries with
     * the same SKU but never removes entries.
     */
    private static HashMap<String, SkuDetails> mOwnedSkuMap          = new HashMap<>();                          // 依據查詢商品後，取得的商品明細
    /**
     * Purchases waiting to be consumed. Each inventory query clears and refills it, handlePurchase
     * appends to it, consumeAsync takes the first entry, and a successful consume removes that
     * entry.
     */
    private static List<Purchase>           mPurchases              = new ArrayList<Purchase>();                // A list of acqired Inventory for consunption inventory

    /**
     * Read only when onSaveInstanceState writes it to the saved state.
     */
    private boolean                         mResolvingError         = false;       // Bool to determine if we're already attempting to resolve an error
    private static GoogleSignInClient       mGoogleSignInClient;

    // The helper object
    private static IabHelper                mHelper;

    /**
     * Created at most once, after billing setup succeeds; its notifications arrive in
     * receivedBroadcast.
     */
    private IabBroadcastReceiver            mBroadcastReceiver;

    // 用來檢驗簽名的 public key str
    private static String                   base64EncodedPublicKey  = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnhJ2JH9zjvyt5JAw4jiwPutMh1Avmh19sEIQcLCvVrP3km3rScRPzkth6NG90ULvbwb5AIdadbWyRG94GiaWLxfCzJcY8cg50fc3Rgw/zg1q5w8FFeadKMBBYaJivJoNPnSVnehzHVB533lMUFuNtOIti1wBx4ayd8HzyJgwlWw3MenGCTI3aia+52DYblOEeaW41uDYjRSTzvvOmz241MxWSUnVjRmgX8X80C+tHw48j7VBpS6+dYcTImvkJbEb4GPIyg8DzFEd2EmkCdcc7n/W6ABpwLtyo0tuQqdmWTjSQv9SOoCUB7I8D2b7rg+MLlD9tofrnqvcAhxtEjR6gwIDAQAB";

    // 是否同時登入 google and google play
    private static final boolean            initWithGPlus           = false;

    /**
     * Lets static methods reach the instance listeners, such as mConsumeFinishedListener, that
     * they hand to mHelper.
     */
    private static pluginGooglPlay          sInstance;

    // 統計請求使用的伺服器位址與 token
    static String                           mUrl                    = null;
    /**
     * Both are set by setGameParams; postEvvent sends nothing until both are non-null.
     */
    static String                           access_token            = null;

    /**
     * The context must be an Activity because it is cast. The key is set before initPayment
     * because initPayment builds IabHelper with it, and setBase64PublicKey refuses changes once
     * mHelper exists.
     */
    public pluginGooglPlay(Context context, Bundle bundle) {
        this.mContext = (Activity) context;
        sInstance = this;

        // 從資源讀取驗證用的 public key
        setBase64PublicKey(mContext.getString(R.string.base64key));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

        // Starting at 1 leaves room in initPayment's guard, which proceeds only while the count is
        // 2 or less.
        initPayment(1); // init payment
    }

    /**
     * Gives no callback to JS. On success the purchase leaves mPurchases, so the next
     * consumePurchase picks the following entry; on failure it stays first and the next
     * consumePurchase tries it again.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                // 移除 item list
                mPurchases.remove(purchase);
            }
            else {
                Log.e(TAG, "Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query is only logged, so the JS side receives no queryInventoryAsync reply.
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            else {
                Log.d(TAG, "Query inventory was successful.");

                List<SkuDetails> ownedSkus = inventory.getAllSkuDetails();
                List<Purchase> ownedInventory = inventory.getAllPurchases();

                // Builds an object keyed by 1-based position. With two SKUs A and B the result is
                // {"1":{"Sku":"A",...},"2":{"Sku":"B",...}}. The comma is added only while seq is
                // below the list size, so no comma follows the last entry, and zero SKUs give
                // "{}".
                String sku_data_str = "{";
                int seq = 1;
                for (SkuDetails od : ownedSkus) {
                    mOwnedSkuMap.put(od.getSku(), od);

                    String price = "\"" + String.valueOf(seq) + "\"" + ":"
                            + "{\"Sku\":\"" + od.getSku() + "\","
                            + "\"Price\":\"" + od.getPrice() + "\","
                            + "\"Title\":\"" + od.getTitle()
                            + "\",\"Type\":\"" + od.getType() + "\"" // Sku的付款型態
                            + ",\"PriceAmountMicros\":\"" + od.getPriceAmountMicros() + "\""    // 未進行四捨五入的價格
                            + ",\"PriceCurrencyCode\":\"" + od.getPriceCurrencyCode() + "\""    // 貨幣代碼
                            + ",\"Description\":\"" + od.getDescription() + "\""
                            + "}";

                    sku_data_str += price;
                    if (seq < ownedSkus.size()) {
                        sku_data_str += ",";
                    }

                    seq++;
                }
                sku_data_str += "}";

                // Rebuilt from the query, so owned but unconsumed purchases become pending again
                // and can be consumed through consumePurchase.
                mPurchases.clear();
                JSONObject jsobj = new JSONObject();
                // Maps each order ID to the text of {"result":"success","info":"..."}. The info
                // value is itself JSON text held in a string, so the JS side has to parse it a
                // second time. A repeated order ID overwrites the earlier entry. If a
                // JSONException occurs, that purchase is skipped and is not queued.
                for (Purchase purchase : ownedInventory) {
                    try {
                        JSONObject resobj = new JSONObject();
                        resobj.put("result", "success");

                        String info = "{";

                        info += "\"signature\":\"" + purchase.getSignature() + "\",";
                        info += "\"data\":" + purchase.getOriginalJson(); // json
                        info += "}";

                        resobj.put("info", info);
                        jsobj.put(purchase.getOrderId(), resobj.toString());

                        mPurchases.add(purchase);

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The reply carries the callback name queryInventoryAsync and joins the two parts
                // under the keys sku_data and puschases_data, spelled exactly as the JS side must
                // read them.
                ExportJavaFunction.CallBackToJS(pluginGooglPlay.class.getName(), "queryInventoryAsync", "{\"sku_data\":" + sku_data_str + ",\"puschases_data\":" + jsobj.toString() + "}");
            }
        }
    };


    // Callback for when a purchase is finished
    /**
     *  情境：當購買完成後，會觸發此紀錄
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Both kinds of failure are reported as "failue", with the messages "pay failue 1" and
        // "pay failue 2" telling them apart. Success goes through handlePurchase, which reports
        // the purchase as "success".
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing:" + result);
                payResult("failue", "pay failue 1");
                return;
            }
            // verify the developer payload
            else if (!verifyDeveloperPayload(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                payResult("failue", "pay failue 2");
                return;
            }

            String sku = purchase.getSku();
            SkuDetails details = mOwnedSkuMap.get(sku);

            handlePurchase(purchase, "M_HandlePurchase"); // result : M_HandlePurchase
        }
    };

    /**
     * Requires mGoogleSignInClient from the constructor. The chosen account arrives later in
     * onActivityResult with GOOGLE_SIGN_IN and is reported by handleSignInResult.
     */
    public static void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent(); // 取得 google sign in 資訊
        mContext.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Handles a purchase exactly like a completed purchase flow: it queues the purchase and sends
     * the same "success" reply.
     */
    public void unhandledPurchase(Purchase purchase) {
        handlePurchase(purchase, "M_UnHandledPurchase");
    }

    /** 處理購買事件
     *   記錄等待消費的購買，並將簽名與訂單資料回傳給 laya
     * @param purchase
     */
    public void handlePurchase(Purchase purchase, String result) {
        /// proof of purchase
        String info = "\"signature\":\"" + purchase.getSignature() + "\",\"data\":" + purchase
                .getOriginalJson();
        // info has no outer braces; payResult's caller below wraps it, so the JS side receives
        // {"signature":"...","data":{...}} as the info string.
        Log.d(TAG, info);

        // 新增等待消費的消費品
        mPurchases.add(purchase);

        // The purchase stays pending until JS calls consumePurchase.
        payResult("success", "{" + info + "}");
    }

    /** 付款結果回傳
     * 使用 timer 延遲 300 毫秒後回傳給 laya
     * @param result
     * @param info
     */
    public static void payResult(String result, String info) {
        // Every result is sent under the callback name launchPurchaseFlow, including failures from
        // launchPurchaseFlow and from the purchase listener.
        try {
            final JSONObject res = new JSONObject();
            res.put("result", result);
            res.put("info", info);

            // Each call creates its own Timer. The delayed task runs on that Timer's thread, not
            // on the UI thread, and cancels the Timer after firing so the thread ends.
            final Timer timer = new Timer();
            Log.d(TAG, "delay call launchPurchaseFlow to laya " + "start");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "delay call launchPurchaseFlow to laya " );
                    ExportJavaFunction.CallBackToJS(pluginGooglPlay.class.getName(), "launchPurchaseFlow", res.toString());
                    timer.cancel();
                }
            }, 300);

            if (result.equals("success")) {
            }

        }
        catch (JSONException e) {
            // If building the JSON fails, nothing is scheduled and JS gets no reply.
            e.printStackTrace();
        }
    }

    /** 消耗一筆等待消費的購買
     * */
    public static void consumePurchase() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consumeAsync();
            }
        });
    }

    private static void consumeAsync()
    {
        // The loop breaks after its first pass, so only the first pending purchase is consumed and
        // an empty list does nothing. Exceptions, including the one raised when mHelper is null,
        // are caught and logged here.
        try {
            // 只消耗第一筆
            for(Purchase pc : mPurchases)
            {
                mHelper.consumeAsync(pc, sInstance.mConsumeFinishedListener);
                break;
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Setting mHelper to null lets initPayment create a new helper and lets setBase64PublicKey
     * accept a key again.
     */
    private void destroyGooglePayment() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        mHelper = null;
    }

    public static void signIn() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleSignIn();
            }
        });
    }


    /**
     * The sign-out outcome is only logged; JS receives no callback.
     */
    public static void signOut() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signOut(): success");
                            }
                            else {
                                Log.d(TAG, task.getException().getMessage());
                            }
                        }
                    });
            }
        });
    }



    /** init google payment
     *
     */
    public static void initGooglePayment() {
        // Passes 0 to initPayment, which returns at once while a helper already exists.
        sInstance.initPayment(0);
    }


    public static void getPacageNameLua(final int test) {
        String pkg = mContext.getPackageName();
    }

    /** 查詢商品
     * 在主線程上進行查詢
     */
    public static void queryInventoryAsync() {
        // The query runs on the UI thread. A missing helper raises an exception that the catch
        // block below logs, so JS gets no reply in that case.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHelper == null) {
                        throw new Exception("Error querying inventory. Iab not init!");
                    }
                    // true asks for SKU details as well as purchases, for the SKUs in
                    // mItemSkusList; the result reaches mGotInventoryListener.
                    mHelper.queryInventoryAsync(true, mItemSkusList, null, sInstance.mGotInventoryListener);
                }
                catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public static void launchPurchaseFlow(final String sku, final String payload) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, sku);
                if (mHelper == null) {
                    // 沒有啟始的旗標
                    Log.e(TAG, "init payment first !");
                    // Unlike a missing helper in queryInventoryAsync, this case does reach JS, as
                    // a "failue" launchPurchaseFlow reply.
                    payResult("failue", "mHelper not init");
                    return;
                }

                try {
                    try {
                        SkuDetails details = mOwnedSkuMap.get(sku);
                        if (details != null) {
                            long price = details.getPriceAmountMicros();
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                    // 關閉非同步flag
                    mHelper.flagEndAsync();
                    // developer payload 固定傳入空字串
                    mHelper.launchPurchaseFlow(mContext, sku, RC_REQUEST, sInstance.mPurchaseFinishedListener, "");

                }
                catch (Exception e) {
                    // Any exception raised while launching is reported to JS with the info "error
                    // sku".
                    Log.e(TAG, e.getMessage());
                    payResult("failue", "error sku");
                }
            }
        });
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /** 設定用於檢定訂單的 (base64) key
     * 在 initgooglepay 之前要給值才可以，否則會有錯誤
     * @param key
     */
    public static void setBase64PublicKey(String key) {
        // The key is accepted only before a helper exists; later calls are logged and leave the
        // key unchanged.
        if (mHelper == null) {
            base64EncodedPublicKey = key;
        }
        else {
            Log.e(TAG, "please set base64EncodedPublicKey before IABHelper init!");
        }
    }

    /** 新增要query的商品索引
     *
     * @param sku
     */
    public static void addQueryListItem(final String sku) {
        // Runs on the UI thread, the same thread queryInventoryAsync uses, and ignores SKUs
        // already listed; a new SKU affects only queries that start after it is added.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mItemSkusList.contains(sku)) {
                    mItemSkusList.add(sku);
                    Log.i(TAG, "add query item:" + sku);
                }
            }
        });
    }

    // 初始化
    private void initPayment(final int initCount) {

        // Bounds the recursion in the else branch below: counts 0 through 2 proceed.
        if (initCount > 2) {
            Log.e(TAG, "error initPayment !");
            return;
        }

        // Keeps one helper per process, because mHelper is static; a second construction reuses
        // the existing one.
        if (mHelper != null) {
            return;
        }

        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        if (mDebug) {
            mHelper.enableDebugLogging(true);
        }

        if (mHelper != null) {
            // OnIabSetupFinishedListener只作用一次
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.e(TAG, "Problem setting up In-app Billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }

                    // Ensures the receiver is registered at most once for this instance.
                    if (mBroadcastReceiver != null) {
                        return;
                    }

                    // This is necessary if we want to receive broadcasts about updated purchases.
                    mBroadcastReceiver = new IabBroadcastReceiver(pluginGooglPlay.this);
                    IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
                    mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

                    Log.d(TAG, "Setup successful. Querying inventory.");
                }
            });
        }
        else {
            initPayment(initCount + 1);
        }
    }

    public static void postEvvent() {
        // Does nothing until setGameParams has supplied both the URL and the token.
        if (mUrl == null || access_token == null) {
            Log.d(TAG, "postEvvent null");
            return;
        }

        // 送出統計請求
        new Thread() {
            @Override
            public void run() {
                try {
                    String type = "1";
                    JSONObject json = new JSONObject();
                    json.put("type", Integer.valueOf(type));
                    String urlStr = mUrl + "/proxy.php";
                    String fullUrlStr = mUrl + "/proxy.php?method=ClientAction.requestStat" + "&type=" +
                            type + "&access_token=" + access_token + "&type=" + type;
                    Log.d(TAG, "fullUrl = " + urlStr + " == " + json.toString());
                    // send the request
                    YlHttpPost.httpPostWithJson(json, fullUrlStr, mContext.getPackageName());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The values are assigned on the UI thread, so a postEvvent made right after this call may
     * still see the old values.
     */
    public static void setGameParams(final String url, final String token) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG + " setGameParams OK ", url);
                mUrl            = url;
                access_token    = token;
            }
        });
    }

    /**
     * Always returns "" at once. The real ID reaches JS later through the getAdsId callback, and
     * only when it is non-null and non-empty.
     */
    public static String getAdsId() {
        new Thread(new Runnable() {
            @Override
            public void run() { // 不能阻塞主線程，得开启子线程
                try {
                    // This call blocks while it fetches the ID, so it runs on a worker thread, and
                    // the reply is posted back to the UI thread. Each failure type is only
                    // printed, and JS receives nothing.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    final String userId = adInfo.getId();
                    if (userId != null && !userId.equals("")) {
                        Log.d(TAG, "userId = " + userId);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExportJavaFunction.CallBackToJS(pluginGooglPlay.class.getName(), "getAdsId", userId);
                            }
                        });
                    }
                    else {
                        Log.d(TAG, "userId = is null");
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return "";
    }

    /**
     * Returns true only when the active network is Wi-Fi or Ethernet, so a mobile-data-only
     * connection yields false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            final List<Integer> supportedTypes = new ArrayList<>();

            supportedTypes.add(ConnectivityManager.TYPE_WIFI);
            // TYPE_ETHERNET is read by reflection and only added when the field exists
            try {
                // If the platform has no TYPE_ETHERNET field, the catch block below ignores the
                // error and only Wi-Fi counts.
                supportedTypes.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

            if (activeNetwork != null && supportedTypes.contains(activeNetwork.getType())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onInit(Map<String, String> params, PluginWrapper.PluginWrapperListener listener, boolean debug) {
        return false;
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Disposes of the billing helper and clears mHelper.
        this.destroyGooglePayment();
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onAppBackground() {
    }

    @Override
    public void onAppForeground() {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }


    /** google 登入時提供驗證資訊
     *
     *  Get user's information
     *
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the
            // failure reply below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String personId = account.getId();
            String name = account.getDisplayName();

            Log.d(TAG, "Google Sign In Success " + personId + " , " + name);

            // String.valueOf turns a null display name into the text "null", and JSONObject.quote
            // escapes both values so the info string stays valid JSON.
            String info = "{\"displayName\":" + JSONObject.quote(String.valueOf(name)) + ",";
            info += "\"id\":" + JSONObject.quote(personId) + "}";

            Log.d(TAG, info);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "success");
                jsonObject.put("info", info);

                // The reply uses the callback name signIn, with result "success" and the info
                // string built above.
                ExportJavaFunction.CallBackToJS(this.getClass().getName(), "signIn", jsonObject.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

            // Failure replies use the same signIn callback name, with result "failue" and info
            // "error".
            try {
                JSONObject jobj1 = new JSONObject();
                jobj1.put("result", "failue");
                jobj1.put("info", "error");

                ExportJavaFunction.CallBackToJS(this.getClass().getName(), "signIn", jobj1.toString());
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sign-in result is handled here, and then, like every other result, it is also passed
        // to mHelper below.
        if (requestCode == GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    // Saves the resolving error to avoid duplicate resolution errors
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the flag under STATE_RESOLVING_ERROR.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        if (mHelper != null) {
            Log.d(TAG, "Received broadcast notification. Querying inventory.");
            queryInventoryAsync();
        }
    }
}
