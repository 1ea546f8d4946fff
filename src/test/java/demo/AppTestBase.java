/*
 * Base for Robolectric tests that start the real activity. Before each test it resets static state
 * in the plugins, the update checker, the billing plugin, the Facebook token and the recorded page
 * messages. After each test it stops the local HTTP server if one was started. Helpers serve
 * canned answers and record requests, and they drive the main looper in real time while background
 * threads run. They also call the game-facing Java methods, read what was sent to the page and
 * catch System.exit calls.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import eldetia.autoupdateversion.YLCheckUpdate;
import eldetia.game.browser.ExportJavaFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.norbeto.plugin.PluginWrapper;
import org.norbeto.plugin.pluginGooglPlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launches the app as Android does, with a local server on the settings' port 18080. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected HttpServer server;
    /** Requests the server got: "METHOD uri\nbody". */
    protected final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void resetProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in one process, so each one is reset by reflection;
        // without this, plugins or helpers from an earlier test would leak into the next.
        setStatic(PluginWrapper.class, "sPlugins", new java.util.HashMap<String, Object>());
        setStatic(YLCheckUpdate.class, "instance", null);
        setStatic(pluginGooglPlay.class, "mHelper", null);
        ((List<?>) getStatic(pluginGooglPlay.class, "mItemSkusList")).clear();
        ((List<?>) getStatic(pluginGooglPlay.class, "mPurchases")).clear();
        AccessToken.setCurrentAccessToken(null);
        ExportJavaFunction.sMessages.clear();
    }

    @After
    public void stopServer() {
        // Stopping with zero delay lets the next test's serve bind the same port again.
        if (server != null) server.stop(0);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected MainActivity launch() {
        // setup runs create, start and resume; the 300 ms idle then lets posted work and
        // background threads progress before the test looks.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return a;
    }

    /** Serves answers by path; a path with no answer gets 404. */
    protected void serve(final Map<String, String> answers) throws Exception {
        // Binds the loopback address only, and fails if an earlier server still holds the port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Each record holds the method, the URI with its query and the Content-type header
            // (null when absent), then a newline and the body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-type") + "\n" + body.toString("UTF-8"));
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows, as with the 404; for 200 the
            // exact byte count is declared.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** Runs the main thread for about ms milliseconds of real time, background threads beside it. */
    protected static void idle(long ms) {
        until(() -> false, ms);
    }

    /** Runs the main thread until the condition holds or 5 s pass; returns the condition. */
    protected static boolean until(BooleanSupplier condition) {
        return until(condition, 5000);
    }

    protected static boolean until(BooleanSupplier condition, long ms) {
        // Alternates 20 ms of simulated main-looper time with 20 ms of real sleep, so work posted
        // from other threads and real timers both advance; 5000 ms gives roughly 125 rounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last full idle runs whatever is still queued, so the final check sees it.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The game's call to the Java side, then a moment for what it posts. */
    protected static Object game(String className, String method, String... args) throws Exception {
        // Uses the same entry point as the game; the 50 ms idle lets whatever the call posts to
        // the main thread run.
        Object result = ExportJavaFunction.callMethod(className, method, args);
        idle(50);
        return result;
    }

    protected static List<String> js() {
        // Copies under the list's own lock, so the caller can iterate while other threads add
        // messages.
        synchronized (ExportJavaFunction.sMessages) {
            return new ArrayList<String>(ExportJavaFunction.sMessages);
        }
    }

    protected static boolean heard(String message) {
        return until(() -> js().contains(message));
    }

    /** The status that System.exit was called with while the action ran (on any thread), or null. */
    protected static Integer exitStatus(Runnable action) {
        final Integer[] status = {null};
        // checkPermission is overridden empty so that every other permission stays allowed; only
        // exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int code) {
                // Records the status before throwing, because the exit may happen on another
                // thread where the exception never reaches the catch below.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the process would have ended here
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
