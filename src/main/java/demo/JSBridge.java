package demo;

import android.content.Context;
import android.os.Handler;

/**
 * The game's script reaches the activity through mMainActivity; init binds the handler that runs
 * the script's requests on the activity's main thread.
 */
public class JSBridge {
    public static MainActivity mMainActivity = null;
    public static Handler m_Handler = null;

    public static void init(Context context) {
        m_Handler = new Handler(context.getMainLooper());
    }
}
