/*
 * Clears the LayaCache folder under the given path once for each installed version code. A private
 * preferences flag, keyed by that version code, records that the clearing has already run.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import org.norbeto.FilesUtil;

/**
 * 应用版本更新时，如果是第一次启动，则清空缓存
 *
 */
public class FirstLaunchUtil {
    private static final String TAG = "FirstLaunchUtil";

    public static void checkAndClear(Activity activity,String path){
        PackageManager pm = activity.getPackageManager();
        int vCode ;
        try {
            vCode = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
            Log.i(TAG,"check:VersionCode::"+vCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be read, nothing is cleared and no flag is written.
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("FIRST_LAUNGH", Context.MODE_PRIVATE);
        // The key is isFirst_ followed by the version code, for example isFirst_12. A missing key
        // reads as true, so each new version clears once.
        if (sp.getBoolean("isFirst_"+String.valueOf(vCode), true)) {
            Log.i(TAG,"is first launching");
            // The flag is written before the delete runs, so the next launch of this version skips
            // clearing whatever the delete does.
            sp.edit().putBoolean("isFirst_"+vCode, false).commit();
            FilesUtil.getInstance().delete(path+"/LayaCache","netassetsid");
            Log.i(TAG,"clear LayaCache completed.  path::"+path);
        }else{
            Log.i(TAG,"is not first launching!!");
        }
    }
}
