/*
 * Builds the expected expansion-file names from the installed version code and package and keeps
 * the absolute path of each one that exists in a static field. It then calls the activity's
 * resetObb, and the getters return the latest paths or null. If the package info cannot be read,
 * init returns early: the paths keep their old values and the activity is not called.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import demo.MainActivity;

/**
 * Finds this version's APK expansion files, main.<versionCode>.<package>.obb and
 * patch.<versionCode>.<package>.obb, in the shared storage's Android/obb/<package>.
 */
public class IYLGoogleApkExpandHelper {
    private static final String TAG = "IYLGoogleApkExpandHelper";
    /**
     * Null until init finds the file; a later successful init overwrites both paths, including
     * back to null.
     */
    private static String sMainPath = null;
    private static String sPatchPath = null;

    public static void init(Context context, MainActivity activity) {
        String pkg = context.getPackageName();
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        sMainPath = find(new File(dir, "main." + versionCode + "." + pkg + ".obb"));
        sPatchPath = find(new File(dir, "patch." + versionCode + "." + pkg + ".obb"));
        Log.d(TAG, "main " + sMainPath + " patch " + sPatchPath);
        activity.resetObb();
    }

    private static String find(File file) {
        // Only a regular file counts, so a directory with that name yields null.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    public static String getMainPath() {
        return sMainPath;
    }

    public static String getPatchPath() {
        return sPatchPath;
    }
}
