package org.norbeto.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import demo.AppTestBase;
import demo.Launcher;
import demo.MainActivity;
import eldetia.game.browser.ExportJavaFunction;

import org.junit.Test;
import org.norbeto.plugin.util.IabHelper;
import org.norbeto.plugin.util.IabResult;
import org.norbeto.plugin.util.Inventory;
import org.norbeto.plugin.util.Purchase;
import org.robolectric.shadows.ShadowActivity;

public class BillingTest extends AppTestBase {
    /**
     * The plug-in's class name is both the target of call and the prefix of each reply checked
     * with heard.
     */
    static final String GP = "org.norbeto.plugin.pluginGooglPlay";
    static final String GEMS = "\"1\":{\"Sku\":\"gem_100\",\"Price\":\"US$0.99\",\"Title\":\"100 Gems\",\"Type\":\"inapp\","
            + "\"PriceAmountMicros\":\"990000\",\"PriceCurrencyCode\":\"USD\",\"Description\":\"A pouch of 100 gems\"}";
    BillingServiceStandIn store;
    MainActivity a;

    void start() throws Exception {
        store = Launcher.bindStore(app);
        a = launch();
    }

    static void call(String method, String... args) throws Exception {
        game(GP, method, args);
    }

    /** Buys the sku through the game's call; the store's screen answers. */
    void buy(String sku) throws Exception {
        call("launchPurchaseFlow", sku, "");
        // The store's screen comes as the PendingIntent in BUY_INTENT, so it is recorded as an
        // intent-sender request rather than as a started activity.
        ShadowActivity.IntentSenderRequest screen = shadowOf(a).getLastIntentSenderRequest();
        a.onActivityResult(screen.requestCode, Activity.RESULT_OK, store.answerBuy());
    }

    @Test
    public void queryListsTheKnownProductsWithPricesAndNoPurchases() throws Exception {
        start();
        call("addQueryListItem", "gem_100");
        call("addQueryListItem", "no_such_item");
        call("queryInventoryAsync");
        // no_such_item gets no entry because the store's getSkuDetails skips unknown skus, and the
        // purchase map is empty as nothing has been bought.
        assertTrue(heard(GP + ".queryInventoryAsync({\"sku_data\":{" + GEMS + "},\"puschases_data\":{}})"));
    }

    @Test
    public void unpaidPurchaseIsFailue300msLater() throws Exception {
        start();
        buy("gem_100");
        assertTrue(js().isEmpty());
        // At 200 ms no reply has come yet; the failure is only heard after that.
        idle(200);
        assertTrue(js().isEmpty());
        assertTrue(heard(GP + ".launchPurchaseFlow({\"result\":\"failue\",\"info\":\"pay failue 1\"})"));
    }

    @Test
    public void paidPurchaseMustBeSignedForTheAppsKeyAndIsConsumed() throws Exception {
        start();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String testKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        store.setPaid(keys.getPrivate());
        buy("gem_100");
        // The store now signs and keeps the purchase, but the plug-in has not been given testKey
        // and still reports a failure.
        assertTrue(heard(GP + ".launchPurchaseFlow({\"result\":\"failue\",\"info\":\"pay failue 1\"})"));

        // A helper holding testKey accepts the signature and finds gem_100 owned; got receives the
        // setup result first, then the inventory.
        IabHelper helper = new IabHelper(a, testKey);
        List<Object> got = new ArrayList<Object>();
        helper.startSetup(got::add);
        assertTrue(until(() -> got.size() == 1 && ((IabResult) got.get(0)).isSuccess()));
        helper.queryInventoryAsync(false, null, null, (result, inv) -> got.add(inv));
        assertTrue(until(() -> got.size() == 2));
        List<Purchase> owned = ((Inventory) got.get(1)).getAllPurchases();
        assertEquals("gem_100", owned.get(0).getSku());

        ((pluginGooglPlay) PluginWrapper.getPlugin(GP)).onDestroy();
        call("setBase64PublicKey", testKey);
        call("initGooglePayment");
        idle(200);
        ExportJavaFunction.sMessages.clear();
        buy("gem_550");
        assertTrue(until(() -> js().size() == 1 && js().get(0).contains("\"result\":\"success\"") && js().get(0).contains("gem_550")));
        call("consumePurchase");
        call("consumePurchase");
        idle(200);
        // Of gem_100 and gem_550 one purchase is left: the two consume calls removed only gem_550,
        // and the next line shows gem_100's token was still owned.
        assertEquals(1, store.getPurchases(3, a.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        assertEquals(0, store.consumePurchase(3, a.getPackageName(), owned.get(0).getToken()));
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesAgain() throws Exception {
        start();
        a.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertTrue(heard(GP + ".queryInventoryAsync({\"sku_data\":{},\"puschases_data\":{}})"));
    }
}
