package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import eldetia.game.browser.ExportJavaFunction;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android does, under Robolectric, and does the host's part: it prints the
 * texts on screen and each message to the game's script, and reads standard input:
 * "class method [args...]" is the game's call, "click text" a tap, "answer code [key=value...]"
 * the result of the screen that the app started for a result (key[]=a,b gives a list). The store's
 * purchase screen answers by itself. End of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Binds the billing service stand-in as the device would. */
    public static BillingServiceStandIn bindStore(Application app) throws Exception {
        BillingServiceStandIn store = new BillingServiceStandIn(app);
        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /** A device with Google Play services: their package is installed. */
    public static void installPlayServices(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GMS_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** The texts on screen: the activity's, then each showing dialog's. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("screen:");
        collect(activity.getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) collect(d.getWindow().getDecorView(), sb.append("\ndialog:"));
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ImageView) sb.append(" [picture]");
        if (v instanceof WebView) sb.append(" [game ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(']');
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Taps the shown, enabled view with that text, in the top dialog first. */
    public static boolean click(Activity activity, String text) {
        List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && click(dialogs.get(i).getWindow().getDecorView(), text)) return true;
        }
        return click(activity.getWindow().getDecorView(), text);
    }

    private static boolean click(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && v.isEnabled() && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private MainActivity activity;
    private BillingServiceStandIn store;
    private String shown = "";
    private ShadowActivity.IntentSenderRequest lastBuy;
    private final List<ShadowActivity.IntentForResult> pending = new ArrayList<ShadowActivity.IntentForResult>();

    @Test
    public void run() throws Exception {
        installPlayServices(RuntimeEnvironment.getApplication());
        store = bindStore(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) lines.put(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lines.add("\u0000");
            }
        };
        reader.setDaemon(true);
        reader.start();
        pump(2000);
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                pump(50);
                continue;
            }
            if (line.equals("\u0000")) break;
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            command(line.trim().split("\\s+"));
            pump(1500);
        }
        pump(1000);
    }

    private void command(String[] w) {
        try {
            if (w[0].equals("click")) {
                String text = String.join(" ", Arrays.copyOfRange(w, 1, w.length));
                if (!click(activity, text)) System.out.println("nothing to click: " + text);
            } else if (w[0].equals("answer")) {
                if (pending.isEmpty()) {
                    System.out.println("no screen waits for a result");
                    return;
                }
                Intent data = new Intent();
                for (int i = 2; i < w.length; i++) {
                    String[] kv = w[i].split("=", 2);
                    if (kv[0].endsWith("[]")) {
                        data.putStringArrayListExtra(kv[0].substring(0, kv[0].length() - 2), new ArrayList<String>(Arrays.asList(kv[1].split(","))));
                    } else {
                        data.putExtra(kv[0], kv[1]);
                    }
                }
                shadowOf(activity).callOnActivityResult(pending.remove(0).requestCode, Integer.parseInt(w[1]), data);
            } else {
                Object value = ExportJavaFunction.callMethod(w[0], w[1], Arrays.copyOfRange(w, 2, w.length));
                System.out.println("return: " + value);
            }
        } catch (Exception e) {
            System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    /** Runs the main thread for about ms milliseconds, printing what changes. */
    private void pump(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            ShadowActivity sa = shadowOf(activity);
            for (Intent i; (i = sa.getNextStartedActivity()) != null; ) System.out.println("started: " + i);
            for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
                if (!BillingServiceStandIn.BUY_ACTION.equals(r.intent.getAction())) pending.add(r);
            }
            if (sa.getLastIntentSenderRequest() != null && sa.getLastIntentSenderRequest() != lastBuy) {
                lastBuy = sa.getLastIntentSenderRequest();
                Intent data = store.answerBuy();
                System.out.println("store: purchase screen ends " + data.getExtras());
                sa.callOnActivityResult(lastBuy.requestCode, Activity.RESULT_OK, data);
            }
            String now = screen(activity);
            if (!now.equals(shown)) System.out.println(shown = now);
        }
    }
}
