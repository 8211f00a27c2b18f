/*
 * Drives GoogleBillingClient through PlatformManager.invoke against the billing client. The test
 * hooks setNextPurchasePaid and setProductDetailsSupported decide what the store answers. Replies
 * reach Unity as "PlatformAdapter OnCallback" messages whose callbackData is itself a bean JSON
 * with errCode, orderID, productID and receiptDetail; lastReply unwraps both layers.
 * GoogleBillingClient is reached through getInstance, so start has to run first in each test to
 * set the callback keys that route the replies.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.android.billingclient.api.BillingClient;
import com.beltador.androidplugin.PluginTestBase;
import com.beltador.androidplugin.R;
import com.beltador.androidplugin.platform.PlatformManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GoogleBillingClientTest extends PluginTestBase {

	private static final String CLIENT = GoogleBillingClient.class.getName();

	/** Starts the plug-in and sets the three callback keys as the game does. */
	private BillingClient start() {
		startPlugin();
		PlatformManager.invoke(CLIENT, "setCallBackKeys",
				"{\"callbackKey_Pay\":\"OnPay\",\"callbackKey_Query\":\"OnQuery\",\"callbackKey_Consume\":\"OnConsume\"}");
		// The client whose hooks the tests use to decide whether purchases are paid.
		return GoogleBillingClient.getInstance().getBillingClient();
	}

	/** The bean JSON of the last reply under that key. */
	private JSONObject lastReply(String callbackKey) throws Exception {
		// The outer message holds the key; its callbackData is a JSON string that is parsed a
		// second time.
		JSONObject message = new JSONObject(lastUnityMessage().substring("PlatformAdapter OnCallback ".length()));
		assertEquals(callbackKey, message.getString("callbackKey"));
		return new JSONObject(message.getString("callbackData"));
	}

	private JSONObject payPaid(BillingClient playStore) throws Exception {
		// Without this flag, the pay call sends no reply at all.
		playStore.setNextPurchasePaid(true);
		PlatformManager.invoke(CLIENT, "googleBillingPay", "gem_60", "A100", "{\"itemCode\":\"gem_60\"}", "u1");
		return lastReply("OnPay");
	}

	@Test
	public void payIsUnpaidUnlessTheTestPaysOnBothPaths() throws Exception {
		BillingClient playStore = start();
		int sent = unityMessages().size();
		// Two calls send nothing: a valid pay that is unpaid, and a pay whose order info is not
		// JSON. The cancel toast, "pape_pay_cancel 1 132", is the only trace.
		PlatformManager.invoke(CLIENT, "googleBillingPay", "gem_60", "A100", "{\"itemCode\":\"gem_60\"}", "u1");
		PlatformManager.invoke(CLIENT, "googleBillingPay", "gem_60", "A100", "not json", "u1");
		assertEquals(sent, unityMessages().size());
		assertEquals(activity.getString(R.string.pape_pay_cancel) + " 1 132", ShadowToast.getTextOfLatestToast());

		JSONObject paid = payPaid(playStore);
		assertEquals("130", paid.getString("errCode"));
		assertEquals("A100", paid.getString("orderID"));
		assertEquals("gem_60", paid.getString("productID"));
		JSONObject receipt = new JSONObject(paid.getString("receiptDetail"));
		JSONObject purchase = new JSONObject(receipt.getString("purchaseInfo"));
		assertEquals("u1", purchase.getString("obfuscatedAccountId"));
		// The purchase carries the user id as the account id and "orderID:productID" as the
		// profile id, here "A100:gem_60".
		assertEquals("A100:gem_60", purchase.getString("obfuscatedProfileId"));

		// With product details unsupported, the query takes the path logged under
		// GoogleBillingQueryV4. An unpaid pay still adds no message, so the count stays at sent +
		// 1 from the paid reply above.
		playStore.setProductDetailsSupported(false);
		PlatformManager.invoke(CLIENT, "googleBillingPay", "gem_60", "A200", "{\"itemCode\":\"gem_60\"}", "");
		assertEquals(sent + 1, unityMessages().size());
		assertEquals("gem_60", payPaid(playStore).getString("productID"));
		assertFalse(ShadowLog.getLogsForTag("GoogleBillingQueryV4").isEmpty());
	}

	@Test
	public void consumeAnOwnedPurchaseOnce() throws Exception {
		BillingClient playStore = start();
		String receipt = payPaid(playStore).getString("receiptDetail");
		PlatformManager.invoke(CLIENT, "googleBillingConsume", receipt);
		// The first consume answers 137 and a second consume of the same receipt answers 138.
		assertEquals("137", lastReply("OnConsume").getString("errCode"));
		PlatformManager.invoke(CLIENT, "googleBillingConsume", receipt);
		assertEquals("138", lastReply("OnConsume").getString("errCode"));
		PlatformManager.invoke(CLIENT, "googleBillingConsume", "receipt?");
		// A receipt that cannot be parsed is answered under the pay key with 136 and the
		// init-failed text.
		JSONObject failed = lastReply("OnPay");
		assertEquals("136", failed.getString("errCode"));
		assertEquals(activity.getString(R.string.pape_pay_init_failed), failed.getString("msg"));
	}

	@Test
	public void queryReportsOwnedPurchases() throws Exception {
		BillingClient playStore = start();
		// Marks the app debuggable before querying; with nothing owned, only the code 139 log
		// appears, with no message and no toast.
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		int sent = unityMessages().size();
		PlatformManager.invoke(CLIENT, "googleBillingQueryPurchases");
		assertEquals(sent, unityMessages().size());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(ShadowLog.getLogsForTag("GoogleBillingCallback").get(0).msg.contains("code: 139"));

		payPaid(playStore);
		PlatformManager.invoke(CLIENT, "googleBillingQueryPurchases");
		JSONObject owned = lastReply("OnPay");
		assertEquals("130", owned.getString("errCode"));
		assertEquals("A100", owned.getString("orderID"));
		// Two messages added: one for the paid pay and one for the owned purchase the query
		// reports.
		assertEquals(sent + 2, unityMessages().size());
	}

	@Test
	public void callbackKeysStopAtTheFirstMissingKey() {
		start();
		// The Query key is missing, so parsing stops there: Pay takes the new value, while Consume
		// keeps the old one even though it is given.
		PlatformManager.invoke(CLIENT, "setCallBackKeys", "{\"callbackKey_Pay\":\"OnPay2\",\"callbackKey_Consume\":\"OnConsume2\"}");
		GoogleBillingClient client = GoogleBillingClient.getInstance();
		assertEquals("OnPay2", client.callbackKey_Pay);
		assertEquals("OnQuery", client.callbackKey_Query);
		assertEquals("OnConsume", client.callbackKey_Consume);
	}

	@Test
	public void playCodesMapToNsdkCodes() {
		GoogleBillingClient client = GoogleBillingClient.getInstance();
		// Play response codes are mapped to the SDK codes 130 to 135 shown here.
		assertEquals(130, client.getNSDKCode(BillingClient.BillingResponseCode.OK));
		assertEquals(132, client.getNSDKCode(BillingClient.BillingResponseCode.USER_CANCELED));
		assertEquals(131, client.getNSDKCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR));
		assertEquals(134, client.getNSDKCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED));
		assertEquals(135, client.getNSDKCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED));
	}

	@Test
	public void listenerRoutesEachCode() throws Exception {
		start();
		GoogleBillingListener listener = new GoogleBillingListener(GoogleBillingClient.getInstance());
		// Code 135 is replied under the pay key and toasted as an unknown result.
		listener.onGooglePayResult(new GoogleBillingBean.Builder(135, "").build());
		assertEquals("135", lastReply("OnPay").getString("errCode"));
		assertEquals(activity.getString(R.string.pape_pay_ret_unknown) + " 135", ShadowToast.getTextOfLatestToast());
		// Code 138 goes to the consume key; setShowToast(false) keeps the toast from 135 as the
		// latest.
		listener.onGooglePayResult(new GoogleBillingBean.Builder(138, "gone").setShowToast(false).build());
		assertEquals("gone", lastReply("OnConsume").getString("msg"));

		int sent = unityMessages().size();
		// Codes 139 and 134 send nothing; 134 shows the duplicate toast with its message ("7") and
		// the code.
		listener.onGooglePayResult(new GoogleBillingBean.Builder(139, "").build());
		listener.onGooglePayResult(new GoogleBillingBean.Builder(134, "7").build());
		assertEquals(sent, unityMessages().size());
		assertEquals(activity.getString(R.string.pape_pay_duplicate) + " 7 134", ShadowToast.getTextOfLatestToast());
	}
}
