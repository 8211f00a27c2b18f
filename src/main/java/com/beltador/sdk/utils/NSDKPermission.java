/*
 * Drives runtime permissions for one Activity through a lazily created singleton: init stores the
 * Activity and a callback, requestPermissions asks the system for whatever is not yet granted, and
 * the host must forward its onRequestPermissionsResult arguments here. The callback runs once
 * everything is granted, or at once below Android 6.0. Denials the user blocked from being asked
 * again lead to a dialog that exits the app or opens its settings page. declareForPermission shows
 * an explanatory dialog beforehand, and the stored FirstTimeOperatePermission flag decides whether
 * that dialog lists every permission.
 */
package com.beltador.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltador.androidplugin.PluginApplication;
import com.beltador.sdk.NSDKMsg;

import java.util.ArrayList;

public class NSDKPermission {

    /**
     * Carries no result; it only signals that the flow may go on.
     */
    public interface CallbackListener {
        void callback();
    }

    private static final String TAG = "NSDKPermission";

    /**
     * Preference key that reads as true while absent, so declareForPermission lists every
     * permission until the first result is handled; onRequestPermissionsResult writes false.
     */
    public static final String FirstTimeOperatePermission = "NSDKPermission_FirstTimeOperatePermission";
    /**
     * onRequestPermissionsResult handles only results with this code.
     */
    private static final int REQUEST_CODE = 111;

    private static NSDKPermission _instance = null;
    private boolean inited = false;
    private Activity mContext;
    private CallbackListener mCallbackListener;

    private NSDKPermission() {
    }

    /**
     * Created on first use; every later call returns the same object, so the Activity and callback
     * from init are shared by all callers.
     */
    public static NSDKPermission getIntance() {
        if (_instance == null) {
            synchronized (NSDKPermission.class) {
                if (_instance == null) {
                    _instance = new NSDKPermission();
                }
            }
        }
        return _instance;
    }

    /**
     * Must run before requestPermissions, which uses both mContext and mCallbackListener, and
     * before declareForPermission, which uses mContext. A later call replaces both values. Returns
     * this so calls can be chained.
     */
    public NSDKPermission init(Activity context, CallbackListener listener) {
        inited = true;
        mContext = context;
        mCallbackListener = listener;
        return this;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * 请求权限
     */
    public void requestPermissions(String[] permissions) {
        Log.d(TAG, "requestPermissions");
        // Below API 23 permissions are granted at install time, so the callback runs at once; null
        // or empty input does the same. mCallbackListener must already be set by init.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
            mCallbackListener.callback();
            return;
        }

        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        ArrayList<String> mPermissionList = new ArrayList<>();

        for (String permission : permissions){
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }

        //判断是否为空
        String[] mPermissions = new String[mPermissionList.size()];
        // Example: for CAMERA and RECORD_AUDIO with CAMERA already granted, only RECORD_AUDIO goes
        // to the system. If both are granted, the callback runs and no system dialog appears.
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            mCallbackListener.callback();
        } else {//请求权限方法
            //将List转为数组
            ActivityCompat.requestPermissions(mContext, mPermissionList.toArray(mPermissions), REQUEST_CODE);
        }
    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode  是我们自己定义的权限请求码
     * @param permissions  是请求的权限名称数组
     * @param grantResults 是否被允许，授予回调的数据
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are left alone and do not change the stored flag.
        if (requestCode != REQUEST_CODE || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        //修改不是第一次操作权限
        NSDkConfig.getIntance().putBoolean(FirstTimeOperatePermission, false).commit();

        ArrayList<String> deniedList_shouldShow = new ArrayList<>();
        ArrayList<String> deniedList_donotshow = new ArrayList<>();

        // A null permissions array counts as zero results; grantResults is read at the same index
        // as permissions.
        int size = (permissions != null ? permissions.length : 0);
        //权限回调的判断
        for (int i = 0; i < size; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult grant:" + permissions[i]);
            } else {
                Log.d(TAG, "onRequestPermissionsResult deny:" + permissions[i]);
                //拒绝显示
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permissions[i])) {
                    deniedList_shouldShow.add(permissions[i]);
                } else {
                    deniedList_donotshow.add(permissions[i]);
                }
            }
        }

        // The callback runs only when nothing was denied. Otherwise, denials that can be asked
        // again go back through requestPermissions, which filters them again, and blocked ones get
        // the settings dialog. One result can trigger both: CAMERA denied with rationale and
        // RECORD_AUDIO blocked produce a new system request and the dialog.
        if(deniedList_shouldShow.isEmpty() && deniedList_donotshow.isEmpty()){
            Log.d(TAG, "onRequestPermissionsResult grant all!");
            mCallbackListener.callback();
        }else{
            String[] deniedPermissions = new String[deniedList_shouldShow.size()];
            if(!deniedList_shouldShow.isEmpty()){
                requestPermissions(deniedList_shouldShow.toArray(deniedPermissions));
            }

            if(!deniedList_donotshow.isEmpty()){
                AskForPermission(deniedList_donotshow);
            }
        }
    }

    // 显示缺失权限提示
    private void AskForPermission(ArrayList<String> permissions) {
        // Shows a tips line and then each permission's NSDKMsg text. Both buttons end in
        // Util.exitApp; the positive one first opens this app's system details page so the user
        // can grant the permissions there.
        Builder builder = new Builder(mContext);
        String Premisstion = ResourceUtil.getString(PluginApplication.getInstance(), "pape_need_permission");
        String permissionTips = ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_open_retry") + "\n";
        String cancelExit = ResourceUtil.getString(PluginApplication.getInstance(), "pape_cancel_dialog");
        String setting = ResourceUtil.getString(PluginApplication.getInstance(), "pape_setting_dialog");

        builder.setTitle(Premisstion);
        StringBuilder sb = new StringBuilder(permissionTips);
        for (String permission : permissions) {
            sb.append(NSDKMsg.getPermissionMsg(permission)).append("\n");
        }
        builder.setMessage(sb.toString());
        // 拒绝, 退出应用 ，不让用
        builder.setNegativeButton(cancelExit,
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.exitApp();
                    }
                });

        builder.setPositiveButton(setting,
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI with ACTION_APPLICATION_DETAILS_SETTINGS opens the
                        // details screen of this package.
                        Uri uri = Uri.parse("package:" + Util.getPackageName(mContext));
                        intent.setData(uri);
                        mContext.startActivity(intent);
                        Util.exitApp();
                    }
                });
        builder.create().show();
    }

    //申明权限
    public void declareForPermission(final String[] permissions, final CallbackListener callbackListener) {
        //6.0以下的申明不弹出
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callbackListener != null)
                callbackListener.callback();
            return;
        }

        // Stays true until onRequestPermissionsResult first handles a result with REQUEST_CODE.
        boolean firstDeclare = NSDkConfig.getIntance().getBoolean(FirstTimeOperatePermission, true);
        ArrayList<String> showPermissions = new ArrayList<>();
        //首先判断权限是否需要弹出
        for (String permission : permissions) {
            // On the first run every permission is listed. After that, only those not granted for
            // which the system says a rationale should be shown are listed.
            if (firstDeclare
                || (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)))
                showPermissions.add(permission);
        }

        //没有需要申请的权限，直接回调
        if (showPermissions.size() <= 0 && callbackListener != null) {
            // Nothing to explain, so no dialog is shown and the flow continues at once.
            callbackListener.callback();
            return;
        }

        String declare = ResourceUtil.getString(PluginApplication.getInstance(), "pape_declare_permission");
        String premissionDeclare = ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_declare");
        String premissionDeclare2 = ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_declare2");
        String sure = ResourceUtil.getString(PluginApplication.getInstance(), "pape_comfirm_dialog");

        Builder builder = new Builder(mContext);
        builder.setTitle(declare);

        // The message is the intro text, then one blank-line-separated entry per listed
        // permission, then the closing text.
        StringBuilder sb = new StringBuilder(premissionDeclare + "\n");
        for (String permission : showPermissions) {
            sb.append("\n").append(NSDKMsg.getPermissionMsg(permission)).append("\n");
        }
        sb.append("\n" + premissionDeclare2 + "\n");
        builder.setMessage(sb.toString());
        // Back presses and outside taps do not dismiss it, so the confirm button, which runs the
        // callback, is the only way to continue.
        builder.setCancelable(false);
        builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callbackListener != null)
                    callbackListener.callback();
            }
        });

        builder.create().show();
    }


}
