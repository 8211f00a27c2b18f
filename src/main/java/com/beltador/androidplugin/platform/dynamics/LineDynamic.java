/*
 * Shares a local image to LINE for Unity, with the same flow as the Instagram module but with
 * LINE's package, request code and failure codes. lineShare stores the callback key and checks
 * that LINE is installed. createLineIntent then checks the file, builds a send intent with a
 * content URI on Android 7.0 and later or a file URI on earlier versions, and opens a chooser for
 * a result. A LINE_SHARE result in onActivityResult is always reported as success. onShareResult
 * passes only SHARE_SUCCESS to the LineAdapter object in Unity.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.beltador.androidplugin.PluginListener;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.dynamicinstance.DynamicInstance;
import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.ShareResult;
import com.beltador.sdk.utils.Util;

import java.io.File;
import java.lang.ref.WeakReference;

@DynamicInstance
public class LineDynamic extends BaseDynamic {
    public static final String TAG = "LineDynamic";
    public WeakReference<Activity> currentActivity = null;
    /**
     * Used only by the installed check; the chooser is not limited to LINE, so the user can pick
     * any app that accepts images.
     */
    private static String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * Must stay different from the other share modules' request codes, since every module sees
     * every forwarded result; InstagramDynamic uses 9003.
     */
    private static final int LINE_SHARE = 9004;
    /**
     * Overwritten by each lineShare call, so an overlapping share reports its result under the
     * newest key.
     */
    private String callbackKey = "";
    private PluginListener sdkListner = null;

    @Override
    public void init(Activity context) {
        currentActivity = new WeakReference<Activity>(context);
        sdkListner = PluginListener.getIntance();
    }

    @Override
    public String getU3dCallbackObj() {
        return "LineAdapter";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Codes other than LINE_SHARE belong to other modules and fall through to the default
        // case.
        switch (requestCode) {
            case LINE_SHARE:
                Log.w(TAG, "===>LINE_SHARE!" + requestCode);
                lineShareHandleResult();
                break;

            default:
                break;
        }
    }


    @CalledByU3D
    public void lineShare(String imgPath, String packageName, String callbackKey) {
        // Set before the installed check so NOAPP, NOIMG and failure results also use this key.
        this.callbackKey = callbackKey;
        Log.w(TAG, "===>lineShare : " + imgPath + "--" + packageName);
        //判断程序是否存在,存在就调用程序
        if (checkLineExist(currentActivity.get())) {
            createLineIntent("image/*", imgPath);
        } else {
            Log.w(TAG, "===>line is not Exist!");
            ShareResult shareResult = new ShareResult(NSDKCode.SHARE_LINE_FAILED_NOAPP,1,"");
            onShareResult(shareResult, this.callbackKey);
        }
    }

    private void createLineIntent(String type, String fileUrl) {
        Log.w(TAG, "===>createLineIntent!" + type + "---" + fileUrl);
        // Create the new Intent using the 'Send' action.
        File file = new File(fileUrl);
        // A missing file reports SHARE_LINE_FAILED_NOIMG and never opens the chooser.
        if (!file.exists()) {
            ShareResult shareResult = new ShareResult(NSDKCode.SHARE_LINE_FAILED_NOIMG,1,"");
            onShareResult(shareResult, callbackKey);
            return;
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = currentActivity.get().getApplicationContext().getPackageName()+".fileprovider";
                Uri imageUri = FileProvider.getUriForFile(currentActivity.get(), authority, file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                Uri imageUri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }

            // Broadcast the Intent.
            currentActivity.get().startActivityForResult(Intent.createChooser(shareIntent, "Share to"), LINE_SHARE);
        } catch (Exception e) {
            e.printStackTrace();
            // A FileProvider path error or a failed start reports the generic LINE failure code.
            ShareResult shareResult = new ShareResult(NSDKCode.SHARE_LINE_FAILED,1,"");
            onShareResult(shareResult, this.callbackKey);
        }
    }

    /**
     * Static helper for checking whether LINE is installed.
     */
    public static boolean checkLineExist(Context activity) {
        boolean status;
        status = Util.checkApkExist(activity, LINE_PACKAGE_NAME);
        Log.w(TAG, "===>checkLineExist!" + status);
        return status;
    }


    private void lineShareHandleResult() {
        Log.w(TAG, "===>line share intent sent");

        // We get here only after calling startActivityForResult() and then the user comes back after finishing using Line
        // We assume the operation was successful, but we have no easy way to verify
        ShareResult shareResult = new ShareResult(NSDKCode.SHARE_SUCCESS,1,"");
        onShareResult(shareResult, this.callbackKey);
    }

    /**
     * Builds the JSON, shows a message when the show-toast flag is set, and sends to Unity only
     * when the code equals SHARE_SUCCESS.
     */
    private void onShareResult(ShareResult shareResult, String callbackKey) {
        String result = shareResult.toJson();
        Log.d(TAG, "onShareResult ");
        if (shareResult.getShowToast()) {
            Log.d(TAG, "onShareResult 1");
            sdkListner.showMsg(shareResult.getErrCode(), shareResult.getMsg());
        }
        Log.d(TAG, "onShareResult 2");
        if (shareResult.getErrCode() == NSDKCode.SHARE_SUCCESS) {
            Log.d(TAG, "onShareResult 3");
            UnitySendMessage(callbackKey, result);
        }
    }
}
