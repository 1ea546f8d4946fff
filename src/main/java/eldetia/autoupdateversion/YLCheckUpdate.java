/*
 * Checks for a newer app version by fetching a JSON document from a URL held in string resources
 * on a background thread. It compares the remote AppVersionName with the installed versionName as
 * numbers and stores the outcome in checkResult. A Handler then moves the result back to its own
 * thread, where the Activity's content may be replaced by an update screen. The outcome is
 * reported through the callback given to init: 0 when the user picks update, 1 when they skip, and
 * -1 when there is nothing to show. init must be called before checkUpdate, and the context must
 * be an Activity.
 */
package eldetia.autoupdateversion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;

import com.norbeto.wokfb.R;

import org.json.JSONObject;

public class YLCheckUpdate{

    /**
     * Message code the worker thread sends when a check finishes.
     */
    private static final int UPDATE_CHECKCOMPLETED = 1;

    /**
     * Created on the first getInstance call, which also creates the handler field below.
     */
    static YLCheckUpdate instance;

    // 回调.
    private ValueCallback<Integer> mCallback = null;
    // 上下文.
    private Context mContext = null;
    // 检查结果
    private int checkResult = -1; // -1-----网络不正常 或 无更新                         0 必须更新      1 可以不更新
    private YLCheckUpdate() {

    }

    public static YLCheckUpdate getInstance() {
        if(instance == null) {
            instance = new YLCheckUpdate();
        }
        return instance;
    }

    /**
     * Must run before checkUpdate: the context supplies resources and package info and is later
     * cast to Activity.
     */
    public void init(Context context, ValueCallback<Integer> cb) {
        this.mContext    = context;
        this.mCallback = cb;
    }


    public void checkUpdate() {
        new Thread(){
            public void run() {
                try {
                    long curTime = System.currentTimeMillis();
                    // Appending the current time in milliseconds as t makes each request URL
                    // different.
                    String url = mContext.getString(R.string.apkUpdateInfoUrl)+"?t="+curTime;
                    Log.d("apkUpdateInfoUrl ", url);
                    String updatetext = NetHelper.httpStringGet(url);
                    // A null or empty reply counts as no update.
                    if (updatetext == null || updatetext.equals("")) {
                        checkResult = -1;
                    } else {
                        JSONObject info = new JSONObject(updatetext);
                        String AppVersionName = info.getString("AppVersionName");               //远程版本
                        String isSuggestUpdate = info.getString("isSuggestUpdate");             //是否必须更新
                        String currentVersionName = getVersionName();                           //本地版本

                        // Versions are compared as doubles, so "1.10" parses to 1.1 and is lower
                        // than "1.9". A name such as "1.2.3" throws NumberFormatException.
                        double AppVersionNameNumber = Double.parseDouble(AppVersionName);
                        double currentVersionNameNumber = Double.parseDouble(currentVersionName);
                        int isSuggestUpdateNumber = Integer.parseInt(isSuggestUpdate);

                        // Example: remote "2.1", local "2.0", isSuggestUpdate "0" gives 0. Any
                        // other number gives 1, and a remote version that is not greater gives -1.
                        if (AppVersionNameNumber > currentVersionNameNumber) {
                            if (isSuggestUpdateNumber == 0) {                                               //0 是必须更新
                                checkResult = 0;
                            } else {
                                checkResult = 1;
                            }
                        } else {
                            checkResult = -1;
                        }
                    }
                } catch (Exception e) {
                    // After any exception, including a missing JSON key, checkResult keeps the
                    // value it had before this check, -1 on the first run.
                    e.printStackTrace();
                }
                // Sent after the try/catch, so the completion step runs even when the check
                // failed.
                updatehandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
            };
        }.start();
    }

    /**
     * Handler() binds to the Looper of the thread that builds the singleton, so that thread must
     * have one; UI changes below run there.
     */
    UpdateHandle updatehandler = new UpdateHandle();

    /**
     * Static, so it holds no outer reference and gets the checker through getInstance.
     */
    private static class UpdateHandle extends Handler {
        public void handleMessage(Message message) {
            YLCheckUpdate checker = YLCheckUpdate.getInstance();
            switch (message.what) {

                case UPDATE_CHECKCOMPLETED:
                    // Completion uses the in-layout screen, not the dialog variant checkEnd.
                    checker.checkEndMyView();
                    break;
            }
        }
    }

    /**
     * Dialog variant: a forced update shows a single button that opens the download URL with
     * ACTION_VIEW, and an optional update adds a second button that reports -1.
     */
    private void checkEnd() {
        if (0 == checkResult) {
            DialogHelper.ConfirmOnly(
                    mContext,
                    mContext.getText(R.string.Maincity_414),
                    mContext.getText(R.string.Maincity_416),
                    mContext.getText(R.string.word_toUpdate),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(mContext.getString(R.string.apkDownloadUrl));
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }, new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            // Returning true consumes a first back press, so back cannot dismiss
                            // the dialog; held-key repeats are not consumed.
                            if ((keyCode == KeyEvent.KEYCODE_BACK)
                                    && (event.getRepeatCount() == 0)) {
                                return true;
                            }
                            return false;
                        }
                    }
            );
        } else if (1 == checkResult) {
            DialogHelper.Query(
                    mContext,
                    mContext.getText(R.string.Maincity_414),
                    mContext.getText(R.string.Maincity_416),
                    mContext.getText(R.string.word_toUpdate),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(mContext
                                    .getString(R.string.apkDownloadUrl));
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }, mContext.getText(R.string.Maincity_417),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the optional update reports -1, the same value as no
                            // update.
                            mCallback.onReceiveValue(-1);
                        }
                    }, new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)
                                    && (event.getRepeatCount() == 0)) {
                                return true;
                            }
                            return false;
                        }
                    });
        } else {
            mCallback.onReceiveValue(-1);
        }
    }

    private void checkEndMyView() {
        // Forced update: the update layout replaces the Activity's content, and only the update
        // button reports, with 0.
        if (0 == checkResult) {
            ((Activity) mContext).setContentView(R.layout.update_layout);

            Button updateBtn = ((Activity) mContext).findViewById(R.id.btn_update);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCallback.onReceiveValue(0);

                }
            });

            Button skipBtn = ((Activity) mContext).findViewById(R.id.btn_skip);
            // INVISIBLE hides the skip button but keeps its space in the layout.
            skipBtn.setVisibility(View.INVISIBLE);




        } else if (1 == checkResult) {
            ((Activity) mContext).setContentView(R.layout.update_layout);

            Button updateBtn = ((Activity) mContext).findViewById(R.id.btn_update);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // For an optional update, choosing update also reports 0.
                    mCallback.onReceiveValue(0);


                }
            });

            Button skipBtn = ((Activity) mContext).findViewById(R.id.btn_skip);
            skipBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Skipping reports 1, which differs from the -1 used when nothing is shown.
                    mCallback.onReceiveValue(1);

                }
            });

        } else {
            // No update or a failed check: the view is left as it was and -1 is reported.
            mCallback.onReceiveValue(-1);
        }
    }
    /**
     * Returns "" if the package is not found; parsing that as a double throws, so checkUpdate
     * leaves checkResult unchanged.
     */
    public String getVersionName()
    {
        // 获取packagemanager的实例
        PackageManager packageManager = mContext.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void onClick() {

    }
}
