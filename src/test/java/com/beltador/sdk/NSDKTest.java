/*
 * Checks the NSDK glue in PluginActivity in both directions. Game calls must reach the INSDK
 * channel with parsed parameter objects. Results the channel's listener reports must reach Unity
 * as "<gameObject> <method> <json>" messages, or be shown as toasts and dialogs instead.
 * recordChannel has to run before startPlugin so that the proxy records the init call;
 * channelListener then takes the listener from that call. PayParams, Share, NSDKMsg and the SDK
 * pass-params helpers are also tested directly.
 */
package com.beltador.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.beltador.androidplugin.PluginTestBase;
import com.beltador.androidplugin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class NSDKTest extends PluginTestBase {

	/** The listener the channel was given by NSDK.init. */
	private INSDKListener channelListener() {
		// channelCall drops the method name, so index 1 is init's second argument.
		return (INSDKListener) channelCall("init")[1];
	}

	private JSONObject lastUnityJson(String target) throws Exception {
		String message = lastUnityMessage();
		// Messages are "gameObject method json"; the prefix is checked and the rest is parsed.
		assertTrue(message, message.startsWith(target + " "));
		return new JSONObject(message.substring(target.length() + 1));
	}

	@Test
	public void accountCallsReachTheChannel() throws Exception {
		recordChannel();
		startPlugin();
		activity.login();
		activity.logout();
		activity.switchAccount();
		activity.doRealName();
		activity.setUserInfo("{\"type\":\"updateInfo\",\"roleId\":\"r1\"}");
		activity.setSdkUserInfo("{\"uid\":\"u1\"}");
		activity.checkUpdate();
		activity.setSettingVisible(true);
		activity.openUserCenter();
		activity.quit();

		for (String call : new String[]{"login", "logout", "switchAccount", "doRealName", "checkUpdate", "openUserCenter", "quit"}) {
			// Calls with no arguments are recorded with an empty array, not null.
			assertEquals(call, 0, channelCall(call).length);
		}
		assertEquals("updateInfo", ((GameUserInfo) channelCall("setUserInfo")[0]).getType());
		assertEquals("{\"uid\":\"u1\"}", ((SDKUserInfo) channelCall("setSdkUserInfo")[0]).toJson());
		assertEquals(true, channelCall("setSettingVisible")[0]);
	}

	@Test
	public void loginResultsAreForwardedOrToasted() throws Exception {
		recordChannel();
		startPlugin();
		activity.setLoginCallback("LoginManager", "OnLoginBack");
		activity.setSwitchAccountCallback("LoginManager", "OnSwitchBack");
		activity.setLogoutCallback("LoginManager", "OnLogoutBack");
		activity.setGotUserInfoCallback("LoginManager", "OnUserInfoBack");

		// The token is URL-form-encoded before it is sent: the space becomes "+" and the "+"
		// becomes "%2B", giving "a+b%2Bc".
		channelListener().onLoginResult(new LoginResult(100, "a b+c", "open1", ""));
		JSONObject login = lastUnityJson("LoginManager OnLoginBack");
		assertEquals("100", login.getString("errCode"));
		assertEquals("a+b%2Bc", login.getString("token"));
		assertEquals("open1", login.getString("openId"));

		int sent = unityMessages().size();
		// Code 101 from login and 103 from switch send nothing; the latest toast is the
		// login-cancel text with 103.
		channelListener().onLoginResult(new LoginResult(101, null, null, ""));
		channelListener().onSwitchAccount(new LoginResult(103, null, null, ""));
		assertEquals(sent, unityMessages().size());
		assertEquals(activity.getString(R.string.pape_login_cancel) + " 103", ShadowToast.getTextOfLatestToast());

		channelListener().onSwitchAccount(new LoginResult(100, "t", "open2", ""));
		assertEquals("open2", lastUnityJson("LoginManager OnSwitchBack").getString("openId"));
		channelListener().onLogout();
		// Logout sends an empty message, which leaves a trailing space after the method.
		assertEquals("LoginManager OnLogoutBack ", lastUnityMessage());
		SDKUserInfo info = new SDKUserInfo();
		info.setUserInfo("{\"uid\":\"u1\"}");
		channelListener().onGotUserInfo(info);
		assertEquals("LoginManager OnUserInfoBack {\"uid\":\"u1\"}", lastUnityMessage());
	}

	@Test
	public void payParamsFromOrderInfoReachTheChannel() throws Exception {
		recordChannel();
		startPlugin();
		// receiptDetail is a JSON string nested inside the order info, and it supplies the sign
		// and trans_money.
		activity.pay(4, "gem_60", "A100", "{\"itemID\":\"i1\",\"productName\":\"Gems\",\"price\":6.5,\"buyNum\":2,"
				+ "\"receiptDetail\":\"{\\\"sign\\\":\\\"s1\\\",\\\"trans_money\\\":650}\",\"itemCode\":\"gem_60\",\"userId\":42}");
		PayParams params = (PayParams) channelCall("pay")[0];
		assertEquals(4, params.getRechargeType());
		assertEquals("gem_60", params.getProductID());
		assertEquals("A100", params.getOrderID());
		assertEquals("i1", params.getItemID());
		assertEquals(6.5, params.getPrice(), 0);
		assertEquals(2, params.getBuyNum());
		assertEquals("s1", params.getSign());
		assertEquals(650, params.getTransMoney());
		assertEquals("gem_60", params.getItemCode());
		assertEquals(42, params.getUserId());
	}

	@Test
	public void payParsingStopsAtTheFirstBadValue() {
		PayParams badRatio = new PayParams();
		// "ratio" is not a number, so parsing stops there: itemID, read earlier, is kept, while
		// price and itemCode stay unset and buyNum keeps its default of 1.
		badRatio.setPayInfo(1, "p", "o", "{\"itemID\":\"i1\",\"ratio\":\"many\",\"price\":6.5,\"itemCode\":\"c\"}");
		assertEquals("i1", badRatio.getItemID());
		assertEquals(0, badRatio.getPrice(), 0);
		assertNull(badRatio.getItemCode());
		assertEquals(1, badRatio.getBuyNum());

		PayParams badReceipt = new PayParams();
		// receiptDetail is not JSON: the raw text is kept as the server receipt, the keys after it
		// are not read, and the order id from the arguments is unaffected.
		badReceipt.setPayInfo(1, "p", "o", "{\"money\":3,\"receiptDetail\":\"not json\",\"itemCode\":\"c\"}");
		assertEquals(3, badReceipt.getMoney());
		assertEquals("not json", badReceipt.getSvrReceiptDetail());
		assertNull(badReceipt.getItemCode());
		assertEquals("o", badReceipt.getOrderID());
	}

	@Test
	public void payResultsAreForwardedOrToasted() throws Exception {
		recordChannel();
		startPlugin();
		activity.setPayCallback("ShopManager", "OnPayBack");
		// Code 130 is forwarded with no toast, while 133 is forwarded and also toasted as in
		// progress.
		channelListener().onPayResult(new PayResult(130, ""));
		assertEquals("130", lastUnityJson("ShopManager OnPayBack").getString("errCode"));
		assertNull(ShadowToast.getLatestToast());
		channelListener().onPayResult(new PayResult(133, ""));
		assertEquals("133", lastUnityJson("ShopManager OnPayBack").getString("errCode"));
		assertEquals(activity.getString(R.string.pape_pay_inprogress) + " 133", ShadowToast.getTextOfLatestToast());

		int sent = unityMessages().size();
		// Code 132 is not forwarded; the toast uses the given message plus the code.
		channelListener().onPayResult(new PayResult(132, "declined"));
		assertEquals(sent, unityMessages().size());
		assertEquals("declined 132", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareReachesChannelAndItsOutcomeTheShareCallback() throws Exception {
		recordChannel();
		startPlugin();
		activity.setShareCallback("ShareManager", "OnShareBack");
		activity.share(2, "join me", "/sdcard/shot.png", "https://game.example");
		ShareParams params = (ShareParams) channelCall("share")[0];
		assertEquals(2, params.getShareMode());
		assertEquals("join me", params.getText());
		assertEquals("/sdcard/shot.png", params.getImagePath());
		assertEquals("https://game.example", params.getUrl());

		// Success is reported as 180, together with the shareMode of the last share (2).
		Share.getIntance().onResp(NSDKCode.SHARE_SUCCESS, "");
		JSONObject shared = lastUnityJson("ShareManager OnShareBack");
		assertEquals("180", shared.getString("errCode"));
		assertEquals("2", shared.getString("shareMode"));

		int sent = unityMessages().size();
		// Any other response sends nothing and toasts "wx12 181".
		Share.getIntance().onResp(12, "wx");
		assertEquals(sent, unityMessages().size());
		assertEquals("wx12 181", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitAndInitResults() throws Exception {
		recordChannel();
		startPlugin();
		activity.setQuitCallback("GameManager", "OnQuitBack");
		channelListener().onQuit(new NSDKResult(125, ""));
		assertEquals("125", lastUnityJson("GameManager OnQuitBack").getString("errCode"));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Init code 50 opens no dialog, and 51 opens the exit dialog, whose positive button kills
		// the process.
		channelListener().onInitResult(new InitResult(50, ""));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		channelListener().onInitResult(new InitResult(51, ""));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.pape_init_fail_exit), shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void errorMessagesComeFromResources() {
		startPlugin();
		// A null or empty message falls back to the string resource for the code, and 137 falls
		// back to the unknown-error text. A non-empty message is returned unchanged.
		assertEquals(activity.getString(R.string.pape_pay_success), NSDKMsg.getErrorMsg(130, null));
		assertEquals(activity.getString(R.string.pape_unknown_error), NSDKMsg.getErrorMsg(137, ""));
		assertEquals("server says no", NSDKMsg.getErrorMsg(130, "server says no"));
	}

	@Test
	public void sdkPassParamsRoundTrip() {
		PayParams params = new PayParams();
		// Empty order info still keeps the order and product ids, which survive the pass-params
		// round trip; an empty string extracts to null.
		params.setPayInfo(4, "gem_60", "A100", "");
		PayParams back = PayParams.extractSdkPassParams(params.getSdkPassParams());
		assertEquals("A100", back.getOrderID());
		assertEquals("gem_60", back.getProductID());
		assertNull(PayParams.extractSdkPassParams(""));
	}
}
