// Stand-in for the game engine's JS bridge: the game's script calls public static Java methods by
// class and method name, and hears back through CallBackToJS.
package eldetia.game.browser;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import eldetia.game.conch.LayaConch5;

import org.json.JSONObject;

public class ExportJavaFunction {
    /** Every message sent to the game's script, as "class.method(value)". */
    public static final List<String> sMessages = new ArrayList<String>();

    public static void CallBackToJS(String className, String methodName, Object value) {
        String message = className + "." + methodName + "(" + value + ")";
        synchronized (sMessages) {
            sMessages.add(message);
        }
        System.out.println("JS <- " + message);
        final WebView webView = LayaConch5.GetInstance().getWebView().b();
        if (webView != null) {
            final String script = "conch.onJavaCallback(" + JSONObject.quote(className) + ","
                    + JSONObject.quote(methodName) + "," + JSONObject.quote(String.valueOf(value)) + ")";
            webView.post(new Runnable() {
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    /** The game's call: the public static method of that name and argument count, string arguments converted. */
    public static Object callMethod(String className, String methodName, String... args) throws Exception {
        for (Method m : Class.forName(className).getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(methodName) || types.length != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                if (types[i] == int.class) values[i] = Integer.parseInt(args[i]);
                else if (types[i] == double.class) values[i] = Double.parseDouble(args[i]);
                else if (types[i] == boolean.class) values[i] = Boolean.parseBoolean(args[i]);
                else values[i] = args[i];
            }
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }
}
