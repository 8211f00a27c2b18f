/*
 * Hosts a Unity game on Android and bridges it to the NSDK SDK and PlatformManager: every
 * lifecycle callback is forwarded to both, and public methods called from Unity run SDK actions,
 * read device data, do HTTPS requests and swap the launcher icon. Startup runs as a chain:
 * onCreate wires PluginListener so SDK results reach Unity through sendMsgToUnity, then declares
 * permissions, and that declaration's callback requests them and starts the splash. The splash
 * shows a logo, then a health image, and is removed once both healthSplashed and gameResLoaded are
 * true, whichever is set last. HTTP results return to Unity asynchronously through
 * httpCallbackMethod.
 */
package com.beltador.androidplugin;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.beltador.androidplugin.platform.PlatformManager;
import com.beltador.sdk.INSDKListener;
import com.beltador.sdk.NSDK;
import com.beltador.sdk.utils.NSDKPermission;
import com.beltador.sdk.utils.NSDkConfig;
import com.beltador.sdk.utils.NotchScreenManager;
import com.beltador.sdk.utils.ResourceUtil;
import com.beltador.sdk.utils.Util;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PluginActivity extends UnityPlayerActivity {

	private final static String TAG = "unity." + PluginActivity.class.getSimpleName();
	/**
	 * Host names listed here are rejected by the HTTPS host name check in httpRequest before the
	 * default verifier is consulted.
	 */
	private static String[] VERIFY_HOST_NAME_ARRAY = new String[] {
	};

	private INSDKListener mListener;
	private String ANDROID_CURRENT_ACTIVITY = "com.unity3d.player.UnityPlayer";
	/**
	 * Set true in onPause and false in onResume; onStart and onStop read it to resume or pause the
	 * Unity player a second time when the activity comes back from, or goes to, the background.
	 */
	private boolean activityBack = false;

	private ImageView splashView = null;
	/**
	 * Milliseconds per splash image: the health image appears after SPLASH_TIME, and removal is
	 * considered after twice that (1000 ms and 2000 ms with this value).
	 */
	private long SPLASH_TIME = 1000;
	/**
	 * The splash is removed only once both flags are true; healthSplashed is set by the timer in
	 * autoSplashView and gameResLoaded by setResLoaded, and whichever comes second performs the
	 * removal.
	 */
	private boolean healthSplashed = false;
	private boolean gameResLoaded = false;

	private String httpCallbackObject = "";
	private String httpCallbackMethod = "OnHttpBack";
	/**
	 * In milliseconds, used for both the connect and the read timeout; setHttpTimeout takes
	 * seconds and converts them.
	 */
	private int httpTimeout = 5000;

	private boolean isCheckPrivacy = false;
	private  String SP_PRIVACY = "sp_privacy";

	private static final int RC_CODE_PERMISSION = 1024;
	/**
	 * Candidate permissions; a configured token selects one of these by substring match in
	 * initDeclarePermissions.
	 */
	final String[] defaultPermissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Built up by initDeclarePermissions and then copied into declarePermissions, which is what
	 * the permission declaration and request use.
	 */
	private List<String> permissions = new ArrayList<>();

	private String[] declarePermissions = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Reads the stored privacy flag, defaulting to false when nothing has been saved.
		isCheckPrivacy = (boolean)  com.teldador.userprivacylibrary.Util.SPUtil.getSharedPrefernces(this, SP_PRIVACY, false);


		PlatformManager.getInstance().init(UnityPlayer.currentActivity);
		// PlatformManager is initialised only after super.onCreate, so the Unity base activity has
		// already done its own setup.
		PlatformManager.getInstance().onCreate(savedInstanceState);

		InitPluginInfo();
	}

	private void InitPluginInfo()
	{
		PluginListener listener = PluginListener.getIntance();
		listener.init(this,new PluginListener.UnityCallback() {

			@Override
			public void execute(String cbObject, String cbMethod, String strData) {
				sendMsgToUnity(cbObject,cbMethod,strData);
			}
		});
		// The same PluginListener instance is given to NSDK and kept in mListener, so SDK results
		// and the icon and safe-area results all go back to Unity through one callback path.
		NSDK.getIntance().init(this,listener);
		mListener = listener;
		showDeclareForPermissin();
	}
	/**
	 * 显示声明权限
	 */
	private void showDeclareForPermissin() {

		initDeclarePermissions();

		// The first callback runs NSDK.onCreate once NSDKPermission signals it; the second, passed
		// to declareForPermission, continues startup with the permission request and splash.
		NSDKPermission.getIntance().init(PluginActivity.this, new NSDKPermission.CallbackListener() {
			@Override
			public void callback() {
				NSDK.getIntance().onCreate(PluginActivity.this);
			}
		});

		NSDKPermission.getIntance().declareForPermission(declarePermissions, new NSDKPermission.CallbackListener() {
			@Override
			public void callback() {
				requestPermissionAndShowSplash();
			}
		});
	}

	/**
	 * 处理声明权限
	 */
	private void initDeclarePermissions() {
		String permissionConfig = null;
		try {
			// The config is one string resource of permission tokens joined by '@'; a missing
			// resource is caught so startup falls back to the default.
			permissionConfig = ResourceUtil.getString(PluginApplication.getInstance(),
					"declare_permission_configs");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no config the only default is WRITE_EXTERNAL_STORAGE, and on API 33 and up it is
		// removed again, leaving an empty array.
		if (TextUtils.isEmpty(permissionConfig)) {//读取失败或未配置时使用默认权限
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			Log.d(TAG, "permissions.add:" + Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				for (int i = permissions.size() - 1; i >= 0; i--) {
					if (permissions.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						permissions.remove(i);
					}
				}
			}

			this.declarePermissions = this.permissions.toArray(new String[permissions.size()]);

			return;
		}
		// Each config token is matched by substring, so "PHONE_STATE@STORAGE" selects
		// READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE; an empty token between two '@' matches
		// every candidate, and two tokens matching the same permission add it twice.
		String[] decs = permissionConfig.split("@");

		for (String selfPermissionItem : defaultPermissions) {
			for (String declarePermissionItem : decs) {
				if (selfPermissionItem.contains(declarePermissionItem)) {
					Log.d(TAG, "permissions.add:" + selfPermissionItem);
					permissions.add(selfPermissionItem);
				}
			}
		}

		//sdk33以上不允许申请WRITE_EXTERNAL_STORAGE
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Iterates backwards so removing an entry doesn't shift the entries still to be
			// checked; every duplicate is removed.
			for (int i = permissions.size() - 1; i >= 0; i--) {
				if (permissions.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					permissions.remove(i);
				}
			}
		}

		this.declarePermissions = this.permissions.toArray(new String[permissions.size()]);
	}

	/**
	 * 请求权限，并设置启动画面
	 */
	private void requestPermissionAndShowSplash() {
		NSDKPermission.getIntance().requestPermissions(declarePermissions);
		// The first-time flag is cleared only on API 23 and above, where runtime permissions
		// apply; below that it stays true.
		if (NSDkConfig.getIntance().getBoolean(NSDKPermission.FirstTimeOperatePermission, true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NSDkConfig.getIntance().putBoolean(NSDKPermission.FirstTimeOperatePermission, false).commit();
		}
		// When CHANNEL_SPLASH meta-data is set, the game's own splash waits 2000 ms before
		// starting.
		if (!Util.isNullOrEmpty(Util.getMetaData(this, "CHANNEL_SPLASH"))) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					autoSplashView();
				}
			}, 2000);
		} else {
			autoSplashView();
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");

		super.onStart();
		NSDK.getIntance().onStart(this);
		PlatformManager.getInstance().onStart();

		// After a return from the background, the Unity player is resumed and given focus here
		// already; onResume then calls super.onResume again.
		if(activityBack) {
			Log.d(TAG, "call onResume because activity background");
			super.onResume();
			super.onWindowFocusChanged(true);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");

		activityBack = false;

		super.onResume();
		NSDK.getIntance().onResume(this);
		PlatformManager.getInstance().onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");

		activityBack = true;

		super.onPause();
		NSDK.getIntance().onPause(this);
		PlatformManager.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");

		// Mirrors onStart: when going to the background, the Unity player is paused and loses
		// focus once more before stopping.
		if(activityBack) {
			super.onPause();
			super.onWindowFocusChanged(false);
		}

		super.onStop();
		NSDK.getIntance().onStop(this);
		PlatformManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		// The SDK and PlatformManager are torn down before super.onDestroy so they still see a
		// live activity.
		NSDK.getIntance().onDestroy(this);
		PlatformManager.getInstance().onDestroy();

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent calls return the newest intent instead
		// of the launch one.
		setIntent(intent);
		NSDK.getIntance().onNewIntent(this, intent);
		PlatformManager.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		NSDK.getIntance().onActivityResult(this, requestCode, resultCode, data);
		PlatformManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
		NSDK.getIntance().onRestart(this);
		PlatformManager.getInstance().onRestart();
	}

	public boolean isApkDebugable() {
		return Util.isApkDebugable(this);
	}

	public void updateApp(String updateUrl) {
		Util.updateApp(this, updateUrl);
	}

	public String getIMEI() {
		return Util.getIMEI(PluginActivity.this);
	}

	public String getAndroidID() {
		return Util.getAndroidID(PluginActivity.this);
	}

	public String getUUID() {
		return Util.getUUID(PluginActivity.this);
	}

	public String getMacAddress() {
		return Util.getMacAddress(PluginActivity.this);
	}


	public String getDeviceName() {
		return Util.getDeviceName();
	}

	public String getDeviceType() {
		return Util.getDeviceType();
	}

	public int getSysVersion() {
		return Util.getSysVersion();
	}

	public String getAppVersion() {
		return Util.getAppVersion(PluginActivity.this);
	}


	public int getAppBuild() {
		return Util.getAppBuild(PluginActivity.this);
	}

	public String getTempPath() {
		return Util.getTempPath(getApplicationContext());
	}

	public String getPersistentPath() {
		return Util.getPersistentPath(getApplicationContext());
	}

	public String getExternalTempPath() {
		return Util.getExternalTempPath(getApplicationContext());
	}

	public String getExternalPersistentPath() {
		return Util.getExternalPersistentPath(getApplicationContext());
	}

	public boolean isAppInstalled(String pkgName) {
		return Util.isAppInstalled(PluginActivity.this, pkgName);
	}

	public void launchAppDetail(String pkgName, String marketPkg) {
		Util.launchAppDetail(PluginActivity.this, pkgName, marketPkg);
	}

	public void readFile(String filePath, String cb) {
		String strData = Util.loadAssetsFile(getApplicationContext(), filePath);
		// Only a method name is passed, so the message goes through PlatformManager's two-argument
		// route rather than to a named Unity object.
		sendMsgToUnity(cb, strData);
	}

	public void sendMsgToUnity(String cbMethod, String strData) {
		PlatformManager.UnitySendMessage(cbMethod, strData);
	}

	public void sendMsgToUnity(final String cbObj, final String cbMethod, final String strData) {
		Log.d(TAG, "sendMsgToUnity");
		// Posted to the UI thread, so the message reaches Unity after this method has returned
		// whenever the caller is on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, cbObj + " cb:" + cbMethod + " data:" + strData);
				UnityPlayer.UnitySendMessage(cbObj, cbMethod, strData);
			}
		});
	}

	public void clipBoardSet(String str) {
		ClipData.Item item = new ClipData.Item(str);
		String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
		// Stores the text as a single plain-text item labelled "text_data", replacing the current
		// primary clip.
		ClipData clipData = new ClipData(new ClipDescription("text_data", clipDescription), item);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(clipData);
	}

	public String clipBoardGet() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns "" when there is no clipboard service, no primary clip or no text in it. Only the
		// first item is read.
		if (clipboard != null) {
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData != null && clipData.getItemAt(0).getText() != null) {
				return clipData.getItemAt(0).getText().toString();
			}
		}
		return "";
	}

	/**
	 * Each set*Callback method stores a Unity object and method pair in the PluginListener
	 * singleton; PluginListener later passes that pair to sendMsgToUnity when the matching SDK
	 * result arrives.
	 */
	public void setInitCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setInitCallback(cbObj, cbMethod);
	}

	public void setLoginCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setLoginCallback(cbObj, cbMethod);
	}

	public void setGotUserInfoCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setGotUserInfoCallback(cbObj, cbMethod);
	}

	public void setLogoutCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setLogoutCallback(cbObj, cbMethod);
	}

	public void setSwitchAccountCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setSwitchAccountCallback(cbObj, cbMethod);
	}

	public void setPayCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setPayCallback(cbObj, cbMethod);
	}

	public void setShareCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setShareCallback(cbObj, cbMethod);
	}

	public void setQuitCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setQuitCallback(cbObj, cbMethod);
	}

	public void setAdaultCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setAdaultCallback(cbObj, cbMethod);
	}

	public void setPermissionsCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setPermissionsCallback(cbObj, cbMethod);
	}

	public void setNotchCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setNotchSafeAreaCallback(cbObj, cbMethod);
	}

	public void setSafeAreaCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setSafeAreaCallback(cbObj, cbMethod);
	}

	public void setChangeIconCallback(String cbObj, String cbMethod) {
		PluginListener.getIntance().setChangeIconCallback(cbObj, cbMethod);
	}

	public void setgetInAppPurchaseDataList(String cbObj, String cbMethod) {
		PluginListener.getIntance().setgetInAppPurchaseDataList(cbObj, cbMethod);
	}

	public void login() {
		Log.i(TAG, "login");
		// Like the SDK calls below, this is handed to runOnUiThread, which runs it at once on the
		// UI thread and queues it from any other thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().login();
			}
		});
	}

	public void logout() {
		Log.i(TAG, "logout");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().logout();
			}
		});
	}

	public void switchAccount() {
		Log.i(TAG, "switchAccount");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().switchAccount();
			}
		});
	}

	public void doRealName() {
		Log.i(TAG, "doRealName");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().doRealName();
			}
		});
	}

	public void setUserInfo(final String gameUserInfo) {
		Log.i(TAG, "setUserInfo");
		Log.d(TAG, "setUserInfo: " + gameUserInfo);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().setUserInfo(gameUserInfo);
			}
		});
	}

	public void setSdkUserInfo(final String sdkUserInfo) {
		Log.i(TAG, "setUserInfo");
		Log.d(TAG, "setSdkUserInfo: " + sdkUserInfo);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().setSdkUserInfo(sdkUserInfo);
			}
		});
	}

	public void checkUpdate() {
		Log.i(TAG, "checkUpdate");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().checkUpdate();
			}
		});
	}

	public void pay(final int rechargeType, final String productID, final String orderID, final String orderInfo) {
		Log.i(TAG, "pay");
		Log.d(TAG, "orderInfo:" + orderInfo);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().pay(rechargeType, productID, orderID, orderInfo);
			}
		});
	}

	public void share(final int shareMode, final String text, final String imgPath, final String url) {
		Log.i(TAG, "share");
		Log.d(TAG, "share: " + imgPath);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().share(shareMode, text, imgPath, url);
			}
		});
	}

	public void setSettingVisible(final boolean visible) {
		Log.i(TAG, "setSettingVisible " + String.valueOf(visible));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().setSettingVisible(visible);
			}
		});
	}

	public void openUserCenter(){
		Log.i(TAG, "openUserCenter");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().openUserCenter();
			}
		});
	}

	public void quit() {
		Log.i(TAG, "quit");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NSDK.getIntance().quit();
			}
		});
	}

	public void setResLoaded() {
		Log.i(TAG, "setResLoaded healthSplashed:" + String.valueOf(healthSplashed));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "setResLoaded2 healthSplashed:" + String.valueOf(healthSplashed));
				// Marks game resources as loaded; if the health image has already had its time,
				// the splash is removed now, otherwise the timer in autoSplashView removes it.
				gameResLoaded = true;
				if (healthSplashed) {
					removeSplashView();
				}
			}
		});

	}

	public void setHttpCallback(String cbObj, String cbMethod) {
		httpCallbackObject = cbObj;
		httpCallbackMethod = cbMethod;
	}

	public void setHttpTimeout(int sec) {
		// Converts seconds to milliseconds, for example 8 gives 8000; the default of 5000 ms
		// applies until this is called.
		httpTimeout = sec * 1000;
	}

	public void httpRequest(final String url, final String post, final String httpExtData) {
		// Runs on a new thread, so the result always reaches Unity asynchronously through
		// httpCallbackMethod, with no return value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strData = "";
				HttpsURLConnection conn = null;
				OutputStream os = null;
				InputStream is = null;
				try {
					// The URL is percent-decoded first; the cast to HttpsURLConnection throws for
					// a plain http URL, and that error is reported with code -1.
					URL targetUrl = new URL(Uri.decode(url));
					conn = (HttpsURLConnection) targetUrl.openConnection();

					conn.setReadTimeout(httpTimeout);
					conn.setConnectTimeout(httpTimeout);
					conn.setDoInput(true);
					// A null post selects GET with no body; any other value, even an empty string,
					// selects POST.
					conn.setDoOutput(post != null);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

					conn.setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String s, SSLSession sslSession) {
							if (TextUtils.isEmpty(s)) {
								return false;
							}
							return !Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(s)
									&& HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
						}
					});

					if (post == null) {
						conn.setRequestMethod("GET");
					} else {
						conn.setRequestMethod("POST");
						os = conn.getOutputStream();
						// The body is written in the platform default charset, labelled as
						// form-urlencoded.
						os.write(post.getBytes());
						os.flush();
					}

					int responseCode = conn.getResponseCode();
					// HTTP 200 is reported as code 0, with the body percent-decoded; any other
					// status is reported with its own code and the raw error body. If the error
					// stream is null, reading it throws and the code becomes -1.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						strData = Uri.decode(getStringFromInputStream(is));
						// The three fields are joined with no separator, for example
						// "HttpRetCode:0HttpRetData:okHttpExtData:tag", so Unity must split on the
						// field labels.
						strData = String.format("HttpRetCode:%d" + "HttpRetData:%s" + "HttpExtData:%s", 0, strData, httpExtData);
					} else {
						is = conn.getErrorStream();
						strData = getStringFromInputStream(is);
						strData = String.format("HttpRetCode:%d" + "HttpRetData:%s" + "HttpExtData:%s", responseCode, strData, httpExtData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, from a malformed URL to a timeout, is reported as code -1 with
					// the exception message as the data.
					strData = String.format("HttpRetCode:%d" + "HttpRetData:%s" + "HttpExtData:%s", -1, e.getMessage(), httpExtData);
				} finally {
					try {
						if (is != null)
							is.close();
						if (os != null)
							os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Both branches send the result, so Unity gets exactly one callback per
					// request whether or not a connection was opened.
					if (conn != null) {
						conn.disconnect();
						sendMsgToUnity(httpCallbackMethod, strData);
					}else{
						sendMsgToUnity(httpCallbackMethod, strData);
					}
				}
			}
		}).start();
	}

	private static String getStringFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1 KB chunks until end of stream; the bytes are decoded with the platform
			// default charset.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toString();
		} catch (Exception e) {
			throw e;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void removeSplash() {
		this.removeSplashView();
	}

	private void initSplashView(final String imgName) {
		Log.d(TAG, "initSplashView");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				splashView = new ImageView(PluginActivity.this);
				splashView.setScaleType(ImageView.ScaleType.FIT_XY);
				// A name with no matching drawable gives id 0, which leaves the view without a
				// background image.
				int imgid = getResources().getIdentifier(imgName, "drawable", getPackageName());
				splashView.setBackgroundResource(imgid);
				// The splash is added on top of the Unity view and stays there until
				// removeSplashView takes it off.
				mUnityPlayer.addView(splashView);
			}
		});
	}

	private void changeSplashImage(final String imgName) {
		Log.d(TAG, "changeSplashImage");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int imgid = getResources().getIdentifier(imgName, "drawable", getPackageName());
				if (splashView != null) {
					splashView.setBackgroundResource(imgid);
				}
			}
		});
	}

	private void removeSplashView() {
		Log.i(TAG, "removeSplashView");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check and reset make removal idempotent, so both setResLoaded and the
				// splash timer may call it.
				if (splashView != null) {
					mUnityPlayer.removeView(splashView);
					splashView = null;
				}
			}
		});

	}

	/**
	 * Timeline from the call: at 0 the logo image appears, at SPLASH_TIME the health image
	 * replaces it, at twice SPLASH_TIME healthSplashed is set and the splash is removed if
	 * resources are loaded.
	 */
	private void autoSplashView() {
		String suffix = getSplashSuffix();
		initSplashView("logo" + suffix);

		new Handler().postDelayed(new Runnable() { //SPLASH_TIME后切换为第二张启动画面
			@Override
			public void run() {
				String suffix = getSplashSuffix();
				changeSplashImage("health" + suffix);
			}
		}, SPLASH_TIME);

		new Handler().postDelayed(new Runnable() { //按实际情况移除
			@Override
			public void run() {
				Log.i(TAG, "autoSplashView removeSplashView gameResLoaded:" + String.valueOf(gameResLoaded));
				healthSplashed = true;
				if (gameResLoaded) {
					removeSplashView();
				}
			}
		}, SPLASH_TIME * 2);
	}

	private String getSplashSuffix() {
		double ratio = Util.getScreenAspectRatio(PluginActivity.this);
		float standard = 16f / 9f;
		// Standard is 16/9, about 1.778, so the cut-offs are about 1.956 and 1.422: a ratio of
		// 2.17 gives "_x", 1.33 gives "_ipad" and 1.78 gives no suffix.
		if (ratio >= standard * 1.1) {
			return "_x";
		} else if (ratio <= standard * 0.8) {
			return "_ipad";
		} else {
			return "";
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Before NSDKPermission is initialised, results are only logged; PlatformManager receives
		// them in both cases.
		if (NSDKPermission.getIntance().isInited()) {
			NSDKPermission.getIntance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			StringBuilder sb = new StringBuilder("onRequestPermissionsResult ");
			sb.append("requestCode:").append(requestCode);
			for (int i = 0; i < permissions.length; i++) {
				sb.append(" ").append(permissions[i]).append(":");
				sb.append(grantResults[i]);
			}
			Log.i(TAG, sb.toString());
		}

		PlatformManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 手机可用内存
	public float getAvailableMemory() {
		return Util.getAvailableMemory(this);
	}

	// 手机总内存
	public float getTotalMemory() {
		return Util.getTotalMemory(this);
	}

	public String getSafeArea() {
		// The notch check is given mListener, so safe-area results can also reach Unity through
		// the listener callbacks.
		return NotchScreenManager.getInstance(getApplicationContext()).initCheckNotchScreen(this, mListener);
	}

	public void changeAppIconWithIconName(final String iconName) {

		String result = changeIcon(iconName);

		// On success the new icon name is reported and the process exits after 100 ms so the
		// launcher picks up the enabled alias; on failure "1" is reported and the app keeps
		// running.
		if (result.equals("OK")) {
			mListener.onChangeIconResult(iconName);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() { //100毫秒后退出应用
						@Override
						public void run() {
							Runtime.getRuntime().exit(0);
						}
					}, 100);
				}
			});
		} else {
			mListener.onChangeIconResult("1");
		}
	}

	private void disableComp(ComponentName alias) {
		PackageManager pm = getApplicationContext().getPackageManager();

		int state = pm.getComponentEnabledSetting(alias);
		Log.d(TAG, "disableCompstate:" + state);
		// 禁用组件
		getPackageManager().setComponentEnabledSetting(
				alias,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void enableComp(ComponentName alias) {
		PackageManager pm = getApplicationContext().getPackageManager();

		int state = pm.getComponentEnabledSetting(alias);
		Log.d(TAG, "enableComptate:" + state);

		// Skips the write when the component is already explicitly enabled; a default or disabled
		// state is set to enabled.
		if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			return;
		}

		// 启用组件
		pm.setComponentEnabledSetting(
				alias,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	private boolean checkIconValid(int iconId) {
		Log.d(TAG, iconId + "");
		// Only id 11 makes this return false; any other id is accepted.
		int[] ignoredIdList = {
				11,
		};
		for (int i = 0; i < ignoredIdList.length; i++) {
			Log.d(TAG, "testignored:" + ignoredIdList[i]);
		}
		for (int i = 0; i < ignoredIdList.length; i++) {
			if (ignoredIdList[i] == iconId) {
				Log.d(TAG, "ignored:" + ignoredIdList[i]);
				return false;
			}
		}

		return true;
	}

	public String[] iconList() {
		// Position defines the alias: entry i maps to component ".Alias" + (i + 1), so "icon_2001"
		// at index 2 is Alias3. Reordering or inserting names changes which alias each icon
		// enables.
		String[] list = {
				"icon_1001",
				"icon_1002",
				"icon_2001",
				"icon_2002",
				"icon_3001",
				"icon_3002",
				"icon_4001",
				"icon_4002",
				"icon_8001",
				"app_icon",
				"icon_8002",
				"icon_8003",
				"icon_8004",
				"icon_1003",
				"icon_1004",
				"icon_1005",
				"icon_2003",
				"icon_2004",
				"icon_2005",
				"icon_3003",
				"icon_3004",
				"icon_3005",
				"icon_4003",
				"icon_4004",
				"icon_4005",
		};

		return list;
	}

	public String changeIcon(final String iconName) {

		String[] iconNameList = iconList();

		ComponentName[] aliasList = new ComponentName[iconNameList.length];
		for (int i = 0; i <= iconNameList.length - 1; i++) {
			// Every entry gets an alias name under the package, so the null checks below never
			// skip an entry.
			aliasList[i] = new ComponentName(getBaseContext(), getPackageName() + ".Alias" + (i + 1));
		}


		int defaultIconIndex = 0;
		// "app_icon" restores the default: every alias is disabled and the PluginActivity
		// component itself is enabled.
		if (iconName.equals("app_icon")) {
			defaultIconIndex = -1;
		}

		if (defaultIconIndex < 0) {
			for (int i = 0; i <= iconNameList.length - 1; i++) {

				if (aliasList[i] != null) {
					disableComp(aliasList[i]);
				}
			}

			ComponentName defaultAlias = new ComponentName(getBaseContext(), "com.beltador.androidplugin.PluginActivity");
			enableComp(defaultAlias);

			return "OK";

		} else {

			// 需要启用的图标序号
			int newIconIndex = 0;

			// A name not in the list changes nothing and is reported as a failure.
			if (!Arrays.asList(iconNameList).contains(iconName)) {
				return "FAIL";
			}

			// Disables every alias except the requested one and records that one's index, then the
			// default activity is disabled and the chosen alias enabled last.
			for (int i = 0; i <= iconNameList.length - 1; i++) {
				// 如果为需要启用的那个图标
				if (iconNameList[i].equals(iconName)) {
					newIconIndex = i;
				} else {

					if (aliasList[i] != null) {
						disableComp(aliasList[i]);
					}
				}
			}

			ComponentName defaultAlias = new ComponentName(getBaseContext(), "com.beltador.androidplugin.PluginActivity");
			// The default launcher component is turned off so only the chosen alias remains
			// enabled among the default and alias components.
			disableComp(defaultAlias);

			enableComp(aliasList[newIconIndex]);

			return "OK";
		}
	}

}
