/*
 * Bridges SDK events to the game engine. A single shared instance is obtained with getIntance and
 * set up with init. It receives each INSDKListener callback, logs the result, may show a toast or
 * dialog, and forwards the result's JSON to the UnityCallback under a game object and method pair
 * registered earlier through the matching setter. init has to run before the SDK delivers events,
 * because showMsg, the init dialog and every forward use the activity and bridge it stores. A
 * later setter call replaces the earlier pair for that event.
 */
package com.beltador.androidplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.beltador.androidplugin.platform.PlatformManager;
import com.beltador.sdk.AdaultResult;
import com.beltador.sdk.INSDKListener;
import com.beltador.sdk.InitResult;
import com.beltador.sdk.LoginResult;
import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.NSDKMsg;
import com.beltador.sdk.NSDKResult;
import com.beltador.sdk.NotchSafeResult;
import com.beltador.sdk.PayResult;
import com.beltador.sdk.SDKUserInfo;
import com.beltador.sdk.ShareResult;
import com.beltador.sdk.utils.Util;

public class PluginListener implements INSDKListener {

	private static final String TAG = "unity.PluginListener";
    /**
     * The only target with a default value; every other pair stays null until its setter is
     * called.
     */
    private Callback initCallback = new Callback("GameManager", "OnInitBack");
    private Callback shareCallback;
    private Callback payCallback;
    private Callback loginCallback;
    private Callback gotUserInfoCallback;
    private Callback logoutCallback;
    private Callback switchAccountCallback;
    private Callback quitCallback;
    private Callback adaultCallback;
    private Callback permissionsCallback;
    private Callback notchSafeAreaCallback;
    private Callback safeAreaCallback;
    private Callback changeiconCallBack;
    private Callback getInAppPurchaseDataListCallBack;
    /**
     * Activity taken from init; used as the context for toasts and for the init-failure dialog.
     */
    private Activity mContext;
    /**
     * Declared volatile so the double-checked locking in getIntance publishes a fully built
     * instance to other threads.
     */
    private static volatile PluginListener mInstance;
    private UnityCallback unityCallback;

	private PluginListener() {

	}

	/**
	 * Lazily creates the one instance. The second null check inside the lock stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static PluginListener getIntance() {
        if (mInstance == null) {
            synchronized (PluginListener.class) {
                if (mInstance == null) {
                    mInstance = new PluginListener();
                }
            }
        }
        return mInstance;
	}

	/**
	 * Stores the activity and the engine bridge; calling it again replaces both for all later
	 * events.
	 */
	public void init(Activity context, UnityCallback unityCallback) {
		mContext = context;
		this.unityCallback = unityCallback;
	}

    public void setInitCallback(String obj, String method) {
        this.initCallback = new Callback(obj, method);
    }

    public void setLoginCallback(String obj, String method) {
        loginCallback = new Callback(obj, method);
    }

    public void setGotUserInfoCallback(String obj, String method) {
        gotUserInfoCallback = new Callback(obj, method);
    }

    public void setLogoutCallback(String obj, String method) {
        logoutCallback = new Callback(obj, method);
    }

    public void setSwitchAccountCallback(String obj, String method) {
        switchAccountCallback = new Callback(obj, method);
    }

    public void setPayCallback(String obj, String method) {
        payCallback = new Callback(obj, method);
    }

    public void setShareCallback(String obj, String method) {
        shareCallback = new Callback(obj, method);
    }

    public void setQuitCallback(String obj, String method) {
        quitCallback = new Callback(obj, method);
    }

    public void setAdaultCallback(String obj, String method) {
        adaultCallback = new Callback(obj, method);
    }

    public void setPermissionsCallback(String obj, String method) {
		Log.d(TAG, "setPermissionsCallback " + obj);
        permissionsCallback = new Callback(obj, method);
    }

    public void setNotchSafeAreaCallback(String obj, String method) {
        notchSafeAreaCallback = new Callback(obj, method);
    }

    public void setSafeAreaCallback(String obj, String method) {
        safeAreaCallback = new Callback(obj, method);
    }

    public void setChangeIconCallback(String obj, String method) {
        changeiconCallBack = new Callback(obj, method);
    }

    public void setgetInAppPurchaseDataList(String obj, String method){
        getInAppPurchaseDataListCallBack = new Callback(obj, method);
    }

	/**
	 * Target of a forward: gameObject and method become the first two arguments of
	 * UnityCallback.execute.
	 */
	public class Callback {
		public String gameObject;
		public String method;

		public Callback(String gameObject, String method) {
			this.gameObject = gameObject;
			this.method = method;
		}
	}

	/**
	 * Nothing is forwarded here. On any code other than INIT_SUCCESS, a dialog titled with the SDK
	 * message for INIT_FAIL_EXIT is shown, and its only button exits the app.
	 */
	@Override
	public void onInitResult(InitResult result) {
		Log.d(TAG, "onInitResult " + result.toJson());
        if (result.getErrCode() != NSDKCode.INIT_SUCCESS) {
            String message = NSDKMsg.getErrorMsg(NSDKCode.INIT_FAIL_EXIT,null);
            AlertDialog.Builder aertDialogBuilder = new AlertDialog.Builder(mContext);
            aertDialogBuilder.setTitle(message)
                    .setMessage("错误")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //退出游戏
                            Util.exitApp();
                        }
                    });
            aertDialogBuilder.create().show();
        }
	}

	/**
	 * Only LOGIN_SUCCESS reaches the game, and only if a login target was set. Any other code at
	 * most produces a toast, when the result asks for one.
	 */
	@Override
	public void onLoginResult(LoginResult result) {
		String json = result.toJson();
		Log.d(TAG, "onLoginResult " + json);
        if (result.getErrCode() == NSDKCode.LOGIN_SUCCESS) {
            if (loginCallback != null) {
                unityCallback.execute(loginCallback.gameObject, loginCallback.method, json);
            }
        } else if (result.getShowToast()) {
            showMsg(result.getErrCode(), result.getMsg());
        }
	}

	@Override
	public void onGotUserInfo(SDKUserInfo userinfo) {
		String json = userinfo.toJson();
		Log.d(TAG, "onGotUserInfo " + json);
		unityCallback.execute(gotUserInfoCallback.gameObject, gotUserInfoCallback.method, json);
	}

	@Override
	public void onLogout() {
		Log.d(TAG, "onLogout");
		// A logout carries no data, so an empty string is sent as the argument.
		unityCallback.execute(logoutCallback.gameObject, logoutCallback.method, "");
	}

	@Override
	public void onSwitchAccount(LoginResult result) {
		String json = result.toJson();
		Log.d(TAG, "onSwitchAccount " + json);
        // Same rule as login, but the result goes to the switch-account target.
        if (result.getErrCode() == NSDKCode.LOGIN_SUCCESS) {
            unityCallback.execute(switchAccountCallback.gameObject, switchAccountCallback.method, json);
        } else if (result.getShowToast()) {
            showMsg(result.getErrCode(), result.getMsg());
        }
	}

	/**
	 * The toast and the forward are decided separately. A failure with showToast set shows a toast
	 * but is not forwarded. Success, in-progress and unknown outcomes are all forwarded. A
	 * successful pay never shows a toast.
	 */
	@Override
	public void onPayResult(PayResult result) {
		String json = result.toJson();
		Log.d(TAG, "onPayResult " + json);
        int errcode = result.getErrCode();
        if (result.getShowToast() && errcode != NSDKCode.PAY_SUCCESS) {
            showMsg(errcode, result.getMsg());
        }
		
        if (errcode == NSDKCode.PAY_SUCCESS || errcode == NSDKCode.PAY_INPROGRESS || errcode == NSDKCode.PAY_RET_UNKNOWN) {
			unityCallback.execute(payCallback.gameObject, payCallback.method, json);
		}
	}

	/**
	 * Unlike pay, the toast is shown whenever showToast is set, success included; only
	 * SHARE_SUCCESS is forwarded.
	 */
	@Override
	public void onShareResult(ShareResult result) {
		String json = result.toJson();
		Log.d(TAG, "onShareResult " + json);
        if (result.getShowToast()) {
            showMsg(result.getErrCode(), result.getMsg());
        }
        if (result.getErrCode() == NSDKCode.SHARE_SUCCESS) {
			unityCallback.execute(shareCallback.gameObject, shareCallback.method, json);
		}
	}

	/**
	 * Same toast-then-forward order as share, with QUIT_SUCCESS as the only forwarded code.
	 */
	@Override
	public void onQuit(NSDKResult result) {
		String json = result.toJson();
		Log.d(TAG, "onQuit " + json);
        if (result.getShowToast()) {
            showMsg(result.getErrCode(), result.getMsg());
        }
        if (result.getErrCode() == NSDKCode.QUIT_SUCCESS) {
			unityCallback.execute(quitCallback.gameObject, quitCallback.method, json);
		}
	}

	@Override
	public void onAdaultResult(AdaultResult result) {
		String json = result.toJson();
		Log.d(TAG, "onAdaultResult " + json);
		unityCallback.execute(adaultCallback.gameObject, adaultCallback.method, json);
	}

	@Override
	public void onPermissionsResult(int resultCode) {
		Log.d(TAG, "permessionresultCode " + resultCode);
		// Goes through PlatformManager to the fixed target PlatformAdapter.OnCallback, passing
		// OnPermissionsBack and the code as decimal text, e.g. 1 becomes "1".
		PlatformManager.UnitySendMessage("PlatformAdapter", "OnCallback", "OnPermissionsBack", "" + resultCode);
	}
    @Override
    public void onChangeIconResult(String msg){
        Log.d(TAG, "onChangeIconResult " + msg);
        // Concatenating with an empty string turns a null msg into the text "null".
        unityCallback.execute(changeiconCallBack.gameObject, changeiconCallBack.method, "" + msg);
    }
    @Override
    public void onNotchSafeAreaResult(NotchSafeResult notchSafeResult) {
        String jsonStr = notchSafeResult.toJson();
        Log.d(TAG, "onNotchSafeAreaResult:" + jsonStr);
        // Delivered through safeAreaCallback, set by setSafeAreaCallback, or else through the one
        // set by setNotchSafeAreaCallback.
        Callback callback = safeAreaCallback != null ? safeAreaCallback : notchSafeAreaCallback;
        unityCallback.execute(callback.gameObject, callback.method, jsonStr);
    }

	/**
	 * The toast text is the NSDKMsg text for this code and msg, then a space, then the code
	 * itself. For example, code 7 ends the text with " 7". It is shown with Toast.LENGTH_LONG.
	 */
	public void showMsg(int errCode, String msg) {
		String errMsg = NSDKMsg.getErrorMsg(errCode, msg);
		Util.showToast(mContext, errMsg + " " + errCode, Toast.LENGTH_LONG);
	}

	/**
	 * Supplied through init; receives the target game object, the method name and a string
	 * argument, which is JSON for most events.
	 */
	public interface UnityCallback {
		void execute(String gameObj, String method, String arg);
	}

    /**
     * Passes the SDK's string through unchanged, with no logging or toast.
     */
    @Override
    public void OngetInAppPurchaseDataListCallBack(String msg) {
        unityCallback.execute(getInAppPurchaseDataListCallBack.gameObject, getInAppPurchaseDataListCallBack.method, msg);
    }
}
