package com.beltador.androidplugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.beltador.sdk.INSDK;
import com.beltador.sdk.NSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the plug-in as Android and the Unity player do, and keeps what reaches Unity: the lines the
 * UnityPlayer stand-in prints, still shown on the console.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream console;
	protected ActivityController<PluginActivity> controller;
	protected PluginActivity activity;
	/** Each call that reached the channel: its method name, then its arguments. */
	protected final List<Object[]> channelCalls = new ArrayList<>();

	@Before
	public void captureUnity() {
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				unity.write(b);
			}
		}, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/** What reached Unity, "gameObject method message" each. */
	protected List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (String line : unity.toString().split("\n")) {
			if (line.startsWith("UnitySendMessage ")) {
				messages.add(line.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}

	protected String lastUnityMessage() {
		List<String> messages = unityMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Launches PluginActivity and confirms the permission declaration dialog when it shows. */
	protected PluginActivity launch() {
		controller = Robolectric.buildActivity(PluginActivity.class).setup();
		activity = controller.get();
		AlertDialog declaration = ShadowAlertDialog.getLatestAlertDialog();
		if (declaration != null && declaration.isShowing()) {
			declaration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/** Answers the pending permission request, if any, as Android does: all granted or all denied. */
	protected void answerPermissions(boolean granted) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) {
			return;
		}
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (granted) {
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		}
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Launches and grants: the plug-in as the game finds it once started. */
	protected PluginActivity startPlugin() {
		launch();
		answerPermissions(true);
		return activity;
	}

	/** Records every call that NSDK hands to its channel, then lets the channel have it. */
	protected void recordChannel() throws Exception {
		Field field = NSDK.class.getDeclaredField("mINSDK");
		field.setAccessible(true);
		final INSDK channel = (INSDK) field.get(NSDK.getIntance());
		field.set(NSDK.getIntance(), Proxy.newProxyInstance(INSDK.class.getClassLoader(), new Class<?>[]{INSDK.class},
				(proxy, method, args) -> {
					List<Object> call = new ArrayList<>();
					call.add(method.getName());
					if (args != null) {
						call.addAll(Arrays.asList(args));
					}
					channelCalls.add(call.toArray());
					return method.invoke(channel, args);
				}));
	}

	/** The arguments of the last call of that name that reached the channel, or null. */
	protected Object[] channelCall(String name) {
		for (int i = channelCalls.size() - 1; i >= 0; i--) {
			if (channelCalls.get(i)[0].equals(name)) {
				return Arrays.copyOfRange(channelCalls.get(i), 1, channelCalls.get(i).length);
			}
		}
		return null;
	}
}
