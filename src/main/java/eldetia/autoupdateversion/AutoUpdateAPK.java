/*
 * Starting the update check is the constructor's job: it runs check on a new thread and posts the
 * result to the main thread, where ask acts on it. check turns the fetched JSON into -1, 0 or 1.
 * ask then shows a dialog with only an update button, a dialog with update and later buttons, or
 * reports 1 to the callback at once. The update button opens apkDownloadUrl and reports 0.
 */
package eldetia.autoupdateversion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.norbeto.wokfb.R;

import org.json.JSONObject;

/**
 * The app's own update flow: reads the update information from apkUpdateInfoUrl and, where a newer
 * version exists, asks the user. The callback hears 0 when the download page was opened, and 1 when
 * the game may start (later, no newer version, or a failed check).
 */
public class AutoUpdateAPK {
    private final Context mContext;
    private final ValueCallback<Integer> mCallback;

    public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
        mContext = context;
        mCallback = callback;
        // The handler is bound to the main looper so ask, which builds dialogs, runs on the UI
        // thread even though check ran on the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final int result = check();
                handler.post(new Runnable() {
                    public void run() {
                        ask(result);
                    }
                });
            }
        }.start();
    }

    /** -1 no newer version or a failed check, 0 a required update, 1 an optional one. */
    private int check() {
        // The timestamp parameter gives every request a distinct URL; a null reply means any
        // network failure or a non-200 status.
        String text = NetHelper.httpStringGet(mContext.getString(R.string.apkUpdateInfoUrl) + "?t=" + System.currentTimeMillis());
        if (text == null) return -1;
        try {
            JSONObject info = new JSONObject(text);
            // Versions compare as decimal numbers: remote "2.1" against local "2.0" gives 2.1 >
            // 2.0, so an update exists. A name that does not parse as a number throws, lands in
            // the catch and yields -1.
            double remote = Double.parseDouble(info.getString("AppVersionName"));
            String local = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            if (remote > Double.parseDouble(local)) {
                // isSuggestUpdate "0" makes the update required (0); any other integer makes it
                // optional (1).
                return Integer.parseInt(info.getString("isSuggestUpdate")) == 0 ? 0 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void ask(int result) {
        DialogInterface.OnClickListener update = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.apkDownloadUrl))));
                mCallback.onReceiveValue(0);
            }
        };
        // A required update offers only the update button, so this dialog gives no way on to the
        // game.
        if (result == 0) {
            DialogHelper.ConfirmOnly(mContext, mContext.getText(R.string.Maincity_414), mContext.getText(R.string.Maincity_416),
                    mContext.getText(R.string.word_toUpdate), update, null);
        } else if (result == 1) {
            DialogHelper.Query(mContext, mContext.getText(R.string.Maincity_414), mContext.getText(R.string.Maincity_416),
                    mContext.getText(R.string.word_toUpdate), update, mContext.getText(R.string.Maincity_417),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onReceiveValue(1);
                        }
                    }, null);
        } else {
            mCallback.onReceiveValue(1);
        }
    }
}
