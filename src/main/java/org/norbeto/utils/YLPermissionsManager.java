/*
 * Runs run-time permission requests for one Activity, held in static state. Call init first: it
 * stores the activity that every later check, request, dialog and settings launch uses. Request
 * codes map to permissions by index, counted from the first code, so 100002 maps to index 2,
 * ACCESS_WIFI_STATE. The host activity must forward its permission and activity results here.
 * After a return from the system settings screen the permission is checked again, and a dialog
 * pointing back to settings is shown again while it is still denied. finish dismisses whichever
 * dialog is open.
 */
package org.norbeto.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class YLPermissionsManager {
    /**
     * Static, so it is shared by all instances and replaced by each init call; it must be set
     * before any other method runs.
     */
    private static Activity mContext;
    private static YLPermissionsManager instance;

    public enum PermissionsIndex{
        PI_PHONE_STATE_IN_START,
        PI_PHONE_STATE_IN_LOGIN
    }




    //支持请求码不一样， 但权限一样
    public static int[] permissionsRequestCode = new int[]{100000,100001,100002};
    /**
     * Parallel to permissionsRequestCode: the permission at index i belongs to the code at index
     * i. startRequestPermission also passes this whole array, so all three entries are asked for
     * together.
     */
    public static String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_WIFI_STATE};




    public static YLPermissionsManager getInstance() {
        if (instance == null) {
            instance = new YLPermissionsManager();
        }
        return instance;
    }


    public void init(Activity context){
        mContext =  context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                // 登录时的请求码不在启动时检查
                if (permissionsRequestCode[i] != 100001) {
                    ContextCompat.checkSelfPermission(mContext, permissions[i]);
                }
            }
        }

    }

    /**
     * Returns true only when the platform reports PERMISSION_GRANTED for the activity given to
     * init.
     */
    public boolean checkSelfPermission(String permission){
        return ContextCompat.checkSelfPermission(mContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Builds a dialog the user cannot dismiss by backing out. The positive button requests the
     * whole permissions array under requestCode. The negative button only dismisses the dialog
     * through finish. The dialog is kept in the dialog field so that finish can reach it.
     */
    private void showDialogTipUserRequestPermission(final int  requestCode) {

        dialog = new AlertDialog.Builder(mContext).setTitle("存储权限不可用")
                .setMessage("由于支付宝需要获取存储空间，为你存储个人信息；\n否则，您将无法正常使用支付宝")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startRequestPermission(requestCode);
                    }
                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    // The button id is passed as the code, but finish only logs
                                    // it.
                                    finish(which);
                            }
                        }).setCancelable(false).show();
    }
    private void startRequestPermission(int requestCode) {
        // Sends the whole static array, so the result for any code lists READ_PHONE_STATE first.
        ActivityCompat.requestPermissions(mContext, permissions, requestCode);
    }

    public void startRequestPermissionArray(String[] permissions,int requestCode ) {
        ActivityCompat.requestPermissions(mContext, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Codes below 100000 are left to other handlers, and any code from 100000 up is treated as
        // this manager's.
        if(requestCode >= permissionsRequestCode[0] && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission is looked at. An interrupted request gives empty arrays,
            // and nothing is done then.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 判断用户是否点击了不再提醒。(检测该权限是否还可以申请)
                boolean shouldShowRequestPermissionRationale = mContext.shouldShowRequestPermissionRationale(permissions[0]);

                // The rationale flag is true when the permission can still be asked for again; the
                // open dialog is then simply dismissed. When it is false, nothing is done.
                if (shouldShowRequestPermissionRationale) {
                    finish(requestCode);
                }
            }
        }
    }
    private void goToAppSetting(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app makes the settings screen open this app's details page;
        // requestCode comes back through onActivityResult.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivityForResult(intent, requestCode);
    }
    /**
     * Holds the dialog currently shown; each show replaces it, and finish sets it back to null.
     */
    AlertDialog dialog = null;

    private void showDialogTipUserGoToAppSettting(final int requestCode) {

        dialog = new AlertDialog.Builder(mContext).setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许支付宝使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                       goToAppSetting(requestCode);
                    }
                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish(0);
                            }
                        }).setCancelable(false).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode >= permissionsRequestCode[0] && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dismisses any open dialog first, so a dialog shown below is the only one the field
            // refers to.
            finish(requestCode);
            // The index is requestCode minus 100000; for example, 100001 gives index 1,
            // READ_PHONE_STATE.
            if (ContextCompat.checkSelfPermission(mContext, permissions[requestCode - permissionsRequestCode[0]])
                    == PackageManager.PERMISSION_GRANTED) {
                System.out.println("权限开启成功 " + permissions[requestCode - permissionsRequestCode[0]]);
            } else {
                showDialogTipUserGoToAppSettting(requestCode);
            }
        }
    }
    /**
     * Only dismisses and clears the dialog; the code is used just for the log line.
     */
    private void finish(int requestCode) {
        System.out.println( "YLPermissionsManager final " + requestCode  );
        if (dialog != null) {
            dialog.dismiss();
            dialog=null;
        }
    }

}
