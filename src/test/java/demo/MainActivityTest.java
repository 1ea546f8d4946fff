/*
 * Drives MainActivity end to end under Robolectric. It covers the launch and update check against
 * the local server, the offline and error screens, and restart by alarm. It also covers lifecycle
 * calls forwarded to the WebView, the page and the background service, the methods the game calls,
 * file choosing, expansion files, cache clearing and permission dialogs. Small helpers find the
 * top content view, read text, call activity methods by name, tap dialog buttons and check that a
 * relaunch alarm is set. Each test relies on the base class to reset static state and stop the
 * server.
 */
package demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.norbeto.wokfb.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import eldetia.game.Market.GameEngine;
import eldetia.game.browser.ExportJavaFunction;
import eldetia.game.config.config;

import org.junit.Test;
import org.norbeto.CrashHandler;
import org.norbeto.plugin.PluginWrapper;
import org.norbeto.utils.YLPermissionsManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import utils.IYLGoogleApkExpandHelper;

public class MainActivityTest extends AppTestBase {
    /**
     * Path of the update-info request; serving an answer for this path lets a test choose what the
     * update check sees.
     */
    static final String INFO = "/apkUpdateInfo.json";

    static View content(Activity a) {
        // The first child of android.R.id.content is the view the activity last set as its
        // content, so tests can see the WebView replace the update screen.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Object call(String method, String... args) throws Exception {
        // Goes through the same entry point the game uses, so return values and posted messages
        // match a real call.
        return ExportJavaFunction.callMethod("demo.MainActivity", method, args);
    }

    /** The launch intent that the alarm restarts, due within ms of now. */
    void assertRelaunchScheduled(long ms) {
        // getNextScheduledAlarm gives null when no alarm is set, which fails here; otherwise the
        // alarm must be due within ms and carry an intent for MainActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + ms);
        assertEquals("demo.MainActivity", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void launchShowsSplashThenStartsTheGameWhenNoUpdateServerAnswers() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after setup, before any idle lets the launch go on.
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // No server is started here, so the update request gets no answer and the launch must
        // still reach the game page.
        assertTrue(until(() -> content(a) instanceof WebView));
        assertEquals("http://localhost:18080/index.html", shadowOf((WebView) content(a)).getLastLoadedUrl());
        assertTrue(until(() -> !MainActivity.mSplashDialog.isShowing()));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        for (String p : new String[] {"pluginFaceBook", "pluginFMC", "pluginGooglPlay"}) {
            assertNotNull(p, PluginWrapper.getPlugin("org.norbeto.plugin." + p));
        }
    }

    @Test
    public void crashHandlerWritesTheTraceAndHandsOn() {
        List<Throwable> handed = new ArrayList<Throwable>();
        // Installed before launch so that the crash handler has it to pass crashes on to; the
        // later assert shows the crash reached it exactly once.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        MainActivity a = launch();
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), handed);
        // crash.log is expected in the app data directory, the parent of the files directory.
        assertTrue(new File(a.getFilesDir().getParent(), "crash.log").length() > 0);
    }

    @Test
    public void requiredUpdateHidesSkipAndOpensTheDownloadPage() throws Exception {
        serve(Map.of(INFO, "{\"AppVersionName\":\"1.3\",\"isSuggestUpdate\":\"0\"}"));
        MainActivity a = launch();
        assertTrue(until(() -> a.findViewById(R.id.btn_update) != null));
        // The request carries a t query parameter, and the prefix check lets its value vary.
        assertTrue(requests.get(0).startsWith("GET " + INFO + "?t="));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_skip).getVisibility());
        a.findViewById(R.id.btn_update).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/download.html", view.getDataString());
        // With a required update, the game page is never loaded, even after the download page
        // opens.
        assertFalse(content(a) instanceof WebView);
    }

    @Test
    public void optionalUpdateCanBeSkippedToTheGame() throws Exception {
        serve(Map.of(INFO, "{\"AppVersionName\":\"1.3\",\"isSuggestUpdate\":\"1\"}"));
        MainActivity a = launch();
        assertTrue(until(() -> a.findViewById(R.id.btn_skip) != null));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_skip).getVisibility());
        a.findViewById(R.id.btn_skip).performClick();
        assertTrue(content(a) instanceof WebView);
    }

    @Test
    public void sameVersionOrAnAnswerThatIsNotJsonStartsTheGame() throws Exception {
        // Both a version name the check does not treat as newer and a body that is not JSON must
        // end at the game page.
        for (String answer : new String[] {"{\"AppVersionName\":\"1.2\",\"isSuggestUpdate\":\"0\"}", "<html>busy</html>"}) {
            // The body runs twice in one test, so state is reset by hand and the previous server
            // is stopped to free the port.
            resetProcess();
            stopServer();
            serve(Map.of(INFO, answer));
            MainActivity a = launch();
            assertTrue(answer, until(() -> content(a) instanceof WebView));
            assertNull(a.findViewById(R.id.btn_update));
        }
    }

    void goOffline() {
        // A null active network makes the connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineDialogExitsOrRestartsTheApp() {
        goOffline();
        MainActivity a = launch();
        assertTrue(Launcher.screen(a).contains("[" + a.getString(R.string.Maincity_450) + "]"));
        // Tapping 退出 finishes the activity without calling System.exit, so the status stays null.
        assertNull(exitStatus(() -> tap(a, "退出")));
        assertTrue(a.isFinishing());

        // A fresh launch shows the dialog again; 重启 must exit with status 0 and set an alarm to
        // start again within a second.
        MainActivity b = launch();
        assertEquals(Integer.valueOf(0), exitStatus(() -> tap(b, "重启")));
        assertRelaunchScheduled(1000);
    }

    static void tap(Activity a, String text) {
        // Fails when Launcher.click returns false; the 50 ms idle lets the click's work run.
        assertTrue(text, Launcher.click(a, text));
        idle(50);
    }

    @Test
    public void lifecycleReachesTheEngineTheGameAndYLService() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(until(() -> content(c.get()) instanceof WebView));
        WebView view = (WebView) content(c.get());
        // Cleared so that the service started on pause is the next one found, not one started
        // during launch.
        shadowOf(app).clearStartedServices();
        c.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        assertTrue(js().contains("demo.MainActivity.onAppEnterBackground(null)"));
        assertEquals(YLService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, YLService.class);
        // The service is listed as running before resume, and the test then expects resume to stop
        // it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        c.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        assertTrue(js().contains("demo.MainActivity.onAppEnterForeground(null)"));
        assertEquals(YLService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        c.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void ylServiceEndsTheProcessOnlyInTheBackgroundPastItsLimit() throws Exception {
        // A zero limit removes the time condition, so only the process importance decides whether
        // the service exits.
        setStatic(YLService.class, "TIME_LIMIT", 0L);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(YLService.class).create().startCommand(0, 1);
        // While the process is foreground, 1.5 s passes with no exit; once it is marked cached,
        // the service must exit with status 0.
        assertNull(exitStatus(() -> idle(1500)));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertEquals(Integer.valueOf(0), exitStatus(() -> idle(1500)));
        setStatic(YLService.class, "TIME_LIMIT", 590 * 1000L);
    }

    @Test
    public void getAppChannelAnswersAndTellsTheGame() throws Exception {
        launch();
        // The channel is returned to the caller and also posted to the page as a message.
        assertEquals("googleplay", call("getAppChannel"));
        assertTrue(js().contains("demo.MainActivity.getAppChannel(googleplay)"));
    }

    @Test
    public void errorViewCountsDownDeletesCachesAndRelaunches() throws Exception {
        MainActivity a = launch();
        File cache = new File(a.getFilesDir().getParent(), "LayaCache/game.js");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile());
        // The code passed in must appear after the tip text and a colon.
        call("showLayaErrorView", "E42");
        assertEquals(a.getString(R.string.word_error_des), text(a, R.id.des));
        assertEquals(a.getString(R.string.word_error_tip) + ":E42", text(a, R.id.error_code));
        Button restart = a.findViewById(R.id.btn_restart);
        restart.performClick();
        assertFalse(restart.isEnabled());
        // The click disables the button and deletes LayaCache at once, before the countdown
        // starts.
        assertFalse(cache.getParentFile().exists());
        List<String> shown = new ArrayList<String>();
        // The condition never holds, so until polls for the full 6.5 s and records each new label,
        // while exitStatus catches the exit that ends the countdown.
        Integer status = exitStatus(() -> until(() -> {
            String t = restart.getText().toString();
            // Each tick is posted from the Timer's thread, so the label may still show at first.
            if (shown.isEmpty() && !t.equals("5s")) return false;
            if (!shown.contains(t)) shown.add(t);
            return false;
        }, 6500));
        // Labels count down from 5s; 5s to 2s must be seen while polling, and 1s must still show
        // after the exit.
        assertEquals(Arrays.asList("5s", "4s", "3s", "2s"), shown);
        assertEquals("1s", restart.getText().toString());
        assertEquals(Integer.valueOf(0), status);
        assertRelaunchScheduled(100);
    }

    @Test
    public void netSpeedReportsEvery100msUntilStopped() throws Exception {
        launch();
        call("updateNetSpeed");
        String prefix = "demo.MainActivity.updateNetSpeed(" + app.getString(R.string.word_game_update) + "#";
        // Three or more matching messages show that the task repeats rather than reporting once.
        assertTrue(until(() -> js().stream().filter(m -> m.startsWith(prefix) && m.endsWith("#1.2)")).count() >= 3));
        call("stopNetTask");
        int sent = js().size();
        // 400 ms with no new message shows that stopNetTask cancelled the task; calling
        // updateNetSpeed again must start it afresh.
        idle(400);
        assertEquals(sent, js().size());
        call("updateNetSpeed");
        assertTrue(until(() -> js().size() >= sent + 3));
        call("stopNetTask");
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsThePickedFileOrNullToThePage() throws Exception {
        MainActivity a = launch();
        assertTrue(until(() -> content(a) instanceof WebView));
        WebView view = (WebView) content(a);
        // The WebChromeClient is fetched only after this call, which is expected to install it on
        // the view.
        call("registerWebViewFunc", "0");
        idle(100);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // A minimal FileChooserParams for the client to read; createIntent gives an image-picking
        // intent.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        List<Object> got = new ArrayList<Object>();
        ValueCallback<Uri[]> page = value -> got.add(value == null ? null : Arrays.asList(value));
        // True means the client took over the callback; the picker must then have been started for
        // result with REQUEST_SELECT_FILE.
        assertTrue(chrome.onShowFileChooser(view, page, params));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SELECT_FILE, pick.requestCode);
        a.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // A second request that is cancelled must hand null to the page, so got ends with one Uri
        // list and then null.
        assertTrue(chrome.onShowFileChooser(view, page, params));
        a.onActivityResult(MainActivity.REQUEST_SELECT_FILE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Arrays.asList(Uri.parse("content://media/1")), null), got);
    }

    @Test
    public void restartApplicationAndDeleteCacheDirFromTheGame() throws Exception {
        MainActivity a = launch();
        File files = new File(a.getFilesDir(), "save.dat");
        assertTrue(files.createNewFile());
        call("deleteCacheDir");
        // deleteCacheDir must remove the files directory itself, not only its contents.
        assertFalse(files.getParentFile().exists());
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            try {
                call("restartApplication");
            } catch (Exception e) {
                // The exception from the exit arrives as the cause of the one callMethod throws,
                // so the cause is rethrown for exitStatus to catch.
                throw (RuntimeException) e.getCause();
            }
        }));
        assertRelaunchScheduled(100);
    }

    @Test
    public void checkApkUpdateFollowsConfigIni() throws Exception {
        MainActivity a = launch();
        assertTrue(until(() -> content(a) instanceof WebView));
        View first = content(a);
        // With the default config, a check must set a new WebView as the content.
        a.checkApkUpdate(a);
        assertNotSame(first, content(a));
        assertTrue(content(a) instanceof WebView);

        // With IsHandleUpdateAPK=1 the check reports through the callback. With no server it
        // reports 1; with a newer version served it shows the update dialog, and it reports 0 once
        // the update button is tapped.
        config.GetInstance().init(new ByteArrayInputStream("IsHandleUpdateAPK=1\n".getBytes()));
        List<Integer> results = new ArrayList<Integer>();
        a.checkApkUpdate(a, results::add);
        assertTrue(until(() -> results.equals(List.of(1))));
        serve(Map.of(INFO, "{\"AppVersionName\":\"2.0\",\"isSuggestUpdate\":\"0\"}"));
        a.checkApkUpdate(a, results::add);
        assertTrue(until(() -> Launcher.screen(a).contains(a.getString(R.string.Maincity_416))));
        tap(a, a.getString(R.string.word_toUpdate));
        assertEquals(List.of(1, 0), results);
        assertEquals("http://localhost:18080/download.html", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void expansionFilesReachTheEngine() throws Exception {
        // The file is placed where init searches; the number in its name must equal the installed
        // versionCode for it to be found.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.norbeto.wokfb");
        dir.mkdirs();
        File main = new File(dir, "main.12.com.norbeto.wokfb.obb");
        assertTrue(main.createNewFile());
        MainActivity a = launch();
        assertTrue(until(() -> content(a) instanceof WebView));
        // mPlugin is read by reflection to see which paths the engine received.
        GameEngine engine = (GameEngine) getField(a, "mPlugin");
        assertEquals(main.getAbsolutePath(), engine.mLayaGameEngine.mainPath);
        assertNull(engine.mLayaGameEngine.patchPath);
        File patch = new File(dir, "patch.12.com.norbeto.wokfb.obb");
        assertTrue(patch.createNewFile());
        // Running init again after the patch file appears must update the engine's patch path as
        // well.
        IYLGoogleApkExpandHelper.init(a, a);
        assertEquals(patch.getAbsolutePath(), engine.mLayaGameEngine.patchPath);
    }

    static Object getField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void firstLaunchOfAVersionClearsLayaCacheButNetassetsid() throws Exception {
        File laya = new File(app.getFilesDir().getParent(), "LayaCache");
        // On the first launch of a version, netassetsid must survive while other LayaCache content
        // is deleted; a second launch of the same version leaves new files alone.
        File keep = new File(laya, "netassetsid"), old = new File(laya, "old/a.js");
        old.getParentFile().mkdirs();
        assertTrue(keep.createNewFile() && old.createNewFile());
        launch();
        assertTrue(keep.exists());
        assertFalse(old.getParentFile().exists());
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        launch();
        assertTrue(old.exists());
    }

    @Test
    public void permissionSettingsRoundTrip() {
        goOffline();
        MainActivity a = launch();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // With the permission denied, returning with this request code must show the dialog the
        // next assertion names.
        a.onActivityResult(100002, Activity.RESULT_OK, null);
        assertTrue(Launcher.screen(a).contains("[存储权限不可用]"));
        tap(a, "立即开启");
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(100002, settings.requestCode);
        a.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A denial and an empty result each leave the dialog up, as did the cancelled settings
        // visit; only a denial that the system marks as needing a rationale closes it.
        a.onRequestPermissionsResult(100002, new String[] {Manifest.permission.ACCESS_WIFI_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.onRequestPermissionsResult(100002, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_WIFI_STATE, true);
        a.onRequestPermissionsResult(100002, new String[] {Manifest.permission.ACCESS_WIFI_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the permission is granted, returning with the same code closes the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        a.onActivityResult(100002, Activity.RESULT_OK, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(YLPermissionsManager.getInstance().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE));
        // A new request must reach the system with its own request code.
        YLPermissionsManager.getInstance().startRequestPermissionArray(new String[] {Manifest.permission.READ_PHONE_STATE}, 100000);
        assertEquals(100000, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
