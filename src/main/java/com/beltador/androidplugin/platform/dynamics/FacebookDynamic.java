/*
 * Shares a local image file to Facebook on Unity's request. share decodes the file into a Bitmap
 * and registers success, cancel and error callbacks that each build a ShareResult. It then shows
 * the Facebook share dialog when a photo dialog can be displayed, and otherwise an alert with a
 * localized message. onShareResult may show a message through PluginListener, and sends the JSON
 * result to the FacebookAdapter object in Unity only when its code equals SHARE_SUCCESS. Both
 * methods use the activity and listener set by init, so init must run first.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.beltador.androidplugin.PluginListener;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.dynamicinstance.DynamicInstance;
import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.ShareResult;
import com.beltador.sdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;

@DynamicInstance
public class FacebookDynamic extends BaseDynamic {
    public static final String TAG = "FacebookDynamic";
    /**
     * Weak, so this module does not keep a finished activity alive; get() returns null once the
     * activity is collected.
     */
    public WeakReference<Activity> currentActivity = null;
    private PluginListener sdkListner = null;

    @Override
    public void init(Activity context) {
        currentActivity = new WeakReference<Activity>(context);
        sdkListner = PluginListener.getIntance();
    }

    @Override
    public String getU3dCallbackObj() {
        return "FacebookAdapter";
    }

    @CalledByU3D
    /**
     * facebook分享
     */
    public void share(String sharePath, final String callbackKey) {

        Bitmap shareBitmap = null;
        try {
            // decodeFile returns null instead of throwing when the path is missing or cannot be
            // decoded, so shareBitmap may still be null after this block.
            shareBitmap = BitmapFactory.decodeFile(sharePath);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        CallbackManager callbackManager = CallbackManager.Factory.create();
        // The field is replaced on every call, and the callbacks below are registered on this new
        // instance.
        shareDialog = new ShareDialog(currentActivity.get());

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ShareResult shareResult = new ShareResult(NSDKCode.SHARE_SUCCESS,1,"");
                onShareResult(shareResult, callbackKey);
            }

            @Override
            public void onCancel() {
                ShareResult shareResult = new ShareResult(NSDKCode.SHARE_CANCEL,1,"");
                onShareResult(shareResult, callbackKey);
            }

            @Override
            public void onError(FacebookException e) {
                // The exception's toString text becomes the message carried by the result.
                ShareResult shareResult = new ShareResult(NSDKCode.SHARE_FAILED,1,e.toString());
                onShareResult(shareResult, callbackKey);
            }
        });

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(shareBitmap)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // When a photo dialog cannot be shown, the user sees the share_facebook_failed_noapp
        // string and no ShareResult is built, so Unity gets no callback for this call.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            ShareDialog.show(currentActivity.get(), content);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity.get());
            builder.setMessage(ResourceUtil.getString(currentActivity.get(), "share_facebook_failed_noapp"));
            builder.show();
        }

    }

    ShareDialog shareDialog;

    /**
     * The JSON is built first. Whether a message is shown depends on the result's own show-toast
     * flag and not on its code, so a failure can show a message yet send nothing to Unity.
     */
    public void onShareResult(ShareResult shareResult, String callbackKey) {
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
