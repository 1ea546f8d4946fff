/*
 * Keeps one lazily created instance. init stores the context and installs it as the process-wide
 * default handler, keeping the handler it replaced. On an uncaught exception it appends a
 * timestamped stack trace to crash.log in the parent of the files folder, then passes the
 * exception on.
 */
package org.norbeto;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception's stack trace to crash.log in the app's folder, then hands it on
 * to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // The identity check stops a second init from recording this handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = mContext.getFilesDir().getParentFile();
        // The true argument opens the file for appending, so traces of earlier crashes stay.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true))) {
            writer.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
