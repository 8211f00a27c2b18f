/*
 * Shares a local image to Instagram for Unity through an Android send chooser. instagramShare
 * stores the callback key and checks that Instagram is installed. createInstagramIntent then
 * checks that the file exists, wraps it in a content URI on Android 7.0 and later or a file URI on
 * earlier versions, and starts the chooser for a result. When onActivityResult receives
 * INSTAGRAM_SHARE, success is reported whatever the resultCode is. Each failure path builds a
 * ShareResult with its own code, and onShareResult sends only SHARE_SUCCESS results to the
 * InstagramAdapter object in Unity.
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
public class InstagramDynamic extends BaseDynamic {
    public static final String TAG = "InstagramDynamic";
    public WeakReference<Activity> currentActivity = null;
    /**
     * Used only by checkInstagramExist; the send intent sets no package, so the chooser lists
     * every app that accepts images.
     */
    private static String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    /**
     * Matched in onActivityResult; it must differ from the codes of other modules that receive the
     * same activity results, as LineDynamic uses 9004.
     */
    private static final int INSTAGRAM_SHARE = 9003;
    /**
     * Holds the key of the latest share only. A second share started before the first one returns
     * overwrites it, so both results are reported under the second key.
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
        return "InstagramAdapter";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Every forwarded result arrives here, so codes other than INSTAGRAM_SHARE fall through
        // and are ignored.
        switch (requestCode) {
            case INSTAGRAM_SHARE:
                Log.w(TAG, "===>INSTAGRAM_SHARE!" + requestCode);
                instagramShareHandleResult();
                break;

            default:
                break;
        }
    }


    @CalledByU3D
    public void instagramShare(String imgPath, String packageName, String callbackKey) {
        // Stored before the installed check so the failure paths below can also report under this
        // key.
        this.callbackKey = callbackKey;
        Log.w(TAG, "===>instagramShare : " + imgPath + "--" + packageName);
        //判断程序是否存在,存在就调用程序
        if (checkInstagramExist(currentActivity.get())) {
            createInstagramIntent("image/*", imgPath);
        } else {
            Log.w(TAG, "===>instagram is not Exist!");
            ShareResult shareResult = new ShareResult(NSDKCode.SHARE_INSTAGRAM_FAILED_NOAPP,1,"");
            onShareResult(shareResult, this.callbackKey);
        }
    }

    private void createInstagramIntent(String type, String fileUrl) {
        Log.w(TAG, "===>createInstagramIntent!" + type + "---" + fileUrl);
        // Create the new Intent using the 'Send' action.
        File file = new File(fileUrl);
        // Checked before the intent is built, so a bad path reports NOIMG instead of failing later
        // inside FileProvider.
        if (!file.exists()) {
            ShareResult shareResult = new ShareResult(NSDKCode.SHARE_INSTAGRAM_FAILED_NOIMG,1,"");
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
            currentActivity.get().startActivityForResult(Intent.createChooser(shareIntent, "Share to"), INSTAGRAM_SHARE);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or starting the intent is reported under the generic
            // Instagram failure code.
            ShareResult shareResult = new ShareResult(NSDKCode.SHARE_INSTAGRAM_FAILED,1,"");
            onShareResult(shareResult, this.callbackKey);

        }
    }

    /**
     * Static, so it can be called without an instance; it reports whether the Instagram package is
     * installed.
     */
    public static boolean checkInstagramExist(Context activity) {
        boolean status;
        status = Util.checkApkExist(activity, INSTAGRAM_PACKAGE_NAME);
        Log.w(TAG, "===>checkInstagramExist!" + status);
        return status;
    }


    private void instagramShareHandleResult() {
        Log.w(TAG, "===>instagram share intent sent");

        // We get here only after calling startActivityForResult() and then the user comes back after finishing using Instagram
        // We assume the operation was successful, but we have no easy way to verify
        ShareResult shareResult = new ShareResult(NSDKCode.SHARE_SUCCESS,1,"");
        onShareResult(shareResult, this.callbackKey);
    }

    /**
     * Same rule as the other share modules: a message appears if the show-toast flag is set, and
     * Unity hears only about SHARE_SUCCESS.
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
