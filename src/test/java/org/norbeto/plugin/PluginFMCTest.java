/*
 * Checks the Firebase plug-in through the game's calls: the token and topics, upload of the push
 * token to a saved server, analytics events, and the Play services check at start. The topic and
 * analytics checks read the messages logged under the stubs' tags, in order.
 */
package org.norbeto.plugin;

import static org.junit.Assert.*;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import demo.AppTestBase;
import demo.Launcher;
import demo.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PluginFMCTest extends AppTestBase {
    static final String FMC = "org.norbeto.plugin.pluginFMC";

    static Object call(String method, String... args) throws Exception {
        return game(FMC, method, args);
    }

    /**
     * Messages logged under the tag, oldest first.
     */
    static List<String> logs(String tag) {
        List<String> l = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) l.add(item.msg);
        return l;
    }

    @Test
    public void getTokenAndTopics() throws Exception {
        launch();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, call("getToken"));
        // The token is passed to the game as it is, without quotes.
        assertTrue(js().contains(FMC + ".getToken(" + token + ")"));
        call("subscribeToTopic", "news");
        call("subscribeToTopic", "eu");
        call("unSubscribeToTopic", "news");
        // Each subscribe or unsubscribe logs the whole topic set after the change.
        assertEquals(List.of("topics [news]", "topics [news, eu]", "topics [eu]"), logs("FirebaseMessaging"));
    }

    @Test
    public void pushTokenGoesToTheSavedServerOnceUidAndUrlAreGiven() throws Exception {
        serve(Map.of());
        launch();
        assertTrue(until(() -> requests.size() == 1));
        // Launch sends one request of its own; it is cleared so that only the upload is counted.
        requests.clear();
        call("saveUidToLocal", "");
        call("savePushTokenServerUrl", "http://127.0.0.1:18080");
        idle(500);
        // With an empty uid, saving the URL sends nothing.
        assertTrue(requests.isEmpty());
        call("saveUidToLocal", "42");
        // After uid 42 the URL is cleared and saved again, and that save sends the one request
        // expected.
        call("savePushTokenServerUrl", "");
        call("savePushTokenServerUrl", "http://127.0.0.1:18080");
        assertTrue(until(() -> requests.size() == 1));
        String get = requests.get(0);
        assertTrue(get, get.startsWith("GET /proxy.php?method=ClientAction2.updatePushDeviceToken&"));
        assertTrue(get, get.contains("uid=42"));
        assertTrue(get, get.contains("android_device_token=" + FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void analyticsEvents() throws Exception {
        launch();
        call("onEvent", "level_up", "{\"lv\":3}");
        call("onEvent", "open", "");
        call("onEventFinshGuide");
        call("logPurchase", "4.99", "USD");
        // An empty parameter string gives no bundle (null); logPurchase puts price and currency in
        // one bundle.
        assertEquals(List.of("level_up Bundle[{lv=3}]", "open null", "tutorial_complete null",
                "ecommerce_purchase Bundle[{price=4.99, currency=USD}]"), logs("FirebaseAnalytics"));
    }

    @Test
    public void playServicesCheckShowsTheErrorDialogOnlyWithoutThem() throws Exception {
        MainActivity a = launch();
        assertTrue(Launcher.screen(a).contains("Google Play services"));
        // Process state and shown dialogs are reset so the second launch starts fresh with Play
        // services installed.
        resetProcess();
        ShadowDialog.reset();
        Launcher.installPlayServices(app);
        MainActivity b = launch();
        assertFalse(Launcher.screen(b).contains("Google Play services"));
    }
}
