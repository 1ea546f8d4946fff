/*
 * Checks the Facebook plug-in's login, logout, user and friend queries, sharing, game requests and
 * event logging through the game's calls. Each flow that opens a screen is finished by answer,
 * which takes the next screen started for a result, checks its action and hands the given result
 * to the activity, so screens must be answered in the order they were started. login runs a whole
 * login, with id, name and friends as the login screen's extras. Replies to the game are read from
 * the end of js().
 */
package org.norbeto.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import demo.AppTestBase;
import demo.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class PluginFaceBookTest extends AppTestBase {
    static final String FB = "org.norbeto.plugin.pluginFaceBook";
    MainActivity a;

    void call(String method, String... args) throws Exception {
        game(FB, method, args);
    }

    /** Answers the screen that the plug-in started for a result, which must have this action. */
    void answer(String action, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the entry, so each call sees the next screen
        // started.
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        a.onActivityResult(screen.requestCode, resultCode, data);
        // Lets the callbacks queued by the result run before the test checks the replies.
        idle(50);
    }

    void login(String id, String name, String... friends) throws Exception {
        call("loginFacebook");
        // Friends go as a string list extra; the last test passes them as id:name.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("user_id", id).putExtra("user_name", name)
                .putStringArrayListExtra("friends", new ArrayList<String>(Arrays.asList(friends))));
    }

    @Test
    public void loginSendsTheUserOrFailue() throws Exception {
        a = launch();
        login("1001", "Ann");
        // The success reply carries the id, the name and the token of the access token that the
        // login set.
        assertEquals(FB + ".loginFacebook({\"result\":\"success\",\"info\":{\"id\":\"1001\",\"displayName\":\"Ann\",\"userToken\":\""
                + AccessToken.getCurrentAccessToken().getToken() + "\"}})", js().get(js().size() - 1));
        call("loginFBOut");
        assertNull(AccessToken.getCurrentAccessToken());
        call("loginFacebook");
        // A canceled screen gives info cancle; a result with an error extra gives error.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        call("loginFacebook");
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals(Arrays.asList(FB + ".loginFacebook({\"result\":\"failue\",\"info\":\"cancle\"})",
                FB + ".loginFacebook({\"result\":\"failue\",\"info\":\"error\"})"), js().subList(js().size() - 2, js().size()));
    }

    @Test
    public void getUserDataLogsInFirstAndAgainAfterLogout() throws Exception {
        a = launch();
        call("getUserData");
        // Without a login, getUserData starts the login screen first.
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        login("7", "Bo");
        call("loginFBOut");
        call("getUserData");
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAPhotoOrALink() throws Exception {
        a = launch();
        call("share", "{\"shareType\":2,\"word\":\"win\"}");
        // Sharing while logged out also starts the login screen before anything is shared.
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        login("7", "Bo");
        // A 4x3 PNG in the cache folder, reported by the photo share as [photo 4x3].
        File png = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call("share", "{\"shareType\":1,\"word\":\"win\",\"filePath\":\"" + png + "\"}");
        assertEquals("[photo 4x3]", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("content"));
        // A file that does not exist falls back to a link share to the download page tagged with
        // the word; the quote is not in the content.
        call("share", "{\"shareType\":1,\"word\":\"win\",\"filePath\":\"/no/such.png\",\"quote\":\"q\"}");
        assertEquals("link http://localhost:18080/download.html #win ", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("content"));
        call("share", "{\"shareType\":2,\"word\":\"win\",\"url\":\"http://localhost:18080/x\",\"quote\":\"q\"}");
        // answer also checks that this link share opened the share screen.
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
    }

    @Test
    public void invateFriendSendsTheRecipients() throws Exception {
        a = launch();
        call("invateFriend", "Join me");
        // peek leaves the screen queued, so answer below still takes it.
        ShadowActivity.IntentForResult screen = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals("Join me", screen.intent.getStringExtra("title"));
        // The recipients reach the game as one string, [11, 22]; a canceled request sends an empty
        // list.
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("request", "r1").putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("11", "22"))));
        call("invateFriend", "Join me");
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(FB + ".invateFriend({\"result\":\"success\",\"list\":\"[11, 22]\"})",
                FB + ".invateFriend({\"result\":\"cancle\",\"list\":\"\"})"), js().subList(js().size() - 2, js().size()));
    }

    @Test
    public void appEventsAndGraphBatchesAreLogged() throws Exception {
        a = launch();
        call("onEvent", "level_up");
        call("onEventFinshGuide");
        call("logPurchase", "0.99", "USD");
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) logged.append(item.msg).append('\n');
        // Only the tail is checked, starting with the StartEngine entry; the tutorial event
        // carries GuideFinsh=SUCCESS.
        assertTrue(logged.toString(), logged.toString().endsWith("StartEngine\nlevel_up\nfb_mobile_tutorial_completion Bundle[{GuideFinsh=SUCCESS}]\nfb_mobile_purchase 0.99 USD\n"));
        login("7", "Bo", "8:Cy", "9:Di");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The graph results are printed to System.out, so it is captured here and restored in
        // finally even when a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            call("batchGetUserData");
            call("getFriendData");
            // After logout the friend query fails with error code 190.
            call("loginFBOut");
            call("batchGetUserData");
            call("getFriendData");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("my data {\"id\":\"7\",\"name\":\"Bo\"}"));
        assertTrue(printed.toString().contains("onBatchCompleted"));
        assertTrue(printed.toString().contains("Error in getFriendData : errorcode:190"));
        for (String[] f : new String[][] {{"8", "Cy"}, {"9", "Di"}}) {
            // The friends' entries add a profile link, its slashes escaped as JSONObject writes
            // them.
            assertTrue(printed.toString().contains("my data {\"id\":\"" + f[0] + "\",\"name\":\"" + f[1]
                    + "\",\"link\":\"https:\\/\\/www.facebook.com\\/profile.php?id=" + f[0] + "\"}"));
        }
    }
}
