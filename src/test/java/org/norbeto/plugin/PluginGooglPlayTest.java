/*
 * Checks the Google Play plug-in's sign-in, stat posting and advertising id through the game's
 * calls. Sign-in is answered as a screen started for a result, the stat goes to the local server
 * that serve starts, and the advertising id only comes once Play services are installed.
 */
package org.norbeto.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.Map;

import demo.AppTestBase;
import demo.Launcher;
import demo.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class PluginGooglPlayTest extends AppTestBase {
    static final String GP = "org.norbeto.plugin.pluginGooglPlay";

    static Object call(String method, String... args) throws Exception {
        return game(GP, method, args);
    }

    @Test
    public void signInSendsTheAccountOrFailue() throws Exception {
        MainActivity a = launch();
        call("signIn");
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.intent.getAction());
        // The result's extras id and displayName become the account.
        a.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra("id", "g7").putExtra("displayName", "Cy"));
        call("signIn");
        a.onActivityResult(shadowOf(a).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        // The account reaches the game as a JSON string inside the reply, so its quotes are
        // escaped.
        assertEquals(java.util.List.of(GP + ".signIn({\"result\":\"success\",\"info\":\"{\\\"displayName\\\":\\\"Cy\\\",\\\"id\\\":\\\"g7\\\"}\"})",
                GP + ".signIn({\"result\":\"failue\",\"info\":\"error\"})"), js());
        call("signOut");
        assertTrue(ShadowLog.getLogsForTag("pluginGooglPlay").stream().anyMatch(l -> l.msg.equals("signOut(): success")));
    }

    @Test
    public void postEvventPostsTheStatOnceGameParamsAreSet() throws Exception {
        serve(Map.of());
        launch();
        assertTrue(until(() -> requests.size() == 1));
        requests.clear();
        // With no stored URL the stat is not posted.
        setStatic(pluginGooglPlay.class, "mUrl", null);
        call("postEvvent");
        idle(300);
        assertTrue(requests.isEmpty());
        call("setGameParams", "http://127.0.0.1:18080", "tok");
        call("postEvvent");
        assertTrue(until(() -> requests.size() == 1));
        // The query carries the token and type=1 twice, with {"type":1} as the JSON body.
        assertEquals("POST /proxy.php?method=ClientAction.requestStat&type=1&access_token=tok&type=1 application/json; charset=utf-8\n{\"type\":1}",
                requests.get(0));
    }

    @Test
    public void getAdsIdNeedsPlayServices() throws Exception {
        launch();
        // Without Play services getAdsId returns an empty string and sends nothing.
        assertEquals("", call("getAdsId"));
        idle(300);
        assertTrue(js().isEmpty());
        resetProcess();
        Launcher.installPlayServices(app);
        launch();
        call("getAdsId");
        // With them the id, 36 hex digits and dashes, reaches the game later.
        assertTrue(until(() -> js().size() == 1 && js().get(0).matches("\\Q" + GP + ".getAdsId(\\E[0-9a-f-]{36}\\)")));
    }
}
