/*
 * Robolectric tests for the privacy-consent dialog. showPrivacy starts the plugin through
 * PluginTestBase and asks UserPrivacyUtil to show the dialog, passing a callback that sets the
 * entered flag. It then checks that the newest dialog is a showing, non-cancelable PrivacyDialog.
 * One test follows each highlighted link to the page it opens and then presses enter; the other
 * presses exit. Both tests read the stored choice back through savedConsent, which gives false
 * when "sp_privacy" was never written.
 */
package com.teldador.userprivacylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltador.androidplugin.PluginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserPrivacyTest extends PluginTestBase {

	private boolean entered;

	private Dialog showPrivacy() {
		startPlugin();
		UserPrivacyUtil.showPrivacy(activity, () -> entered = true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
		// Neither back nor a touch outside may dismiss it, so the user can leave only through
		// enter or exit.
		assertFalse(shadowOf(dialog).isCancelable() || shadowOf(dialog).isCancelableOnTouchOutside());
		return dialog;
	}

	private boolean savedConsent() {
		return (boolean) Util.SPUtil.getSharedPrefernces(activity, "sp_privacy", false);
	}

	@Test
	public void linksOpenTheirPagesAndEnterSavesConsent() {
		Dialog dialog = showPrivacy();
		TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
		Spanned text = (Spanned) tips.getText();
		int[] keys = {R.string.privacy_tips_key1, R.string.privacy_tips_key2, R.string.privacy_tips_key3};
		String[] pages = {"contract.html", "privacy.html", "childrenPrivacy.html"};
		for (int i = 0; i < keys.length; i++) {
			String key = activity.getString(keys[i]);
			// Adding one moves the lookup onto the key's second character, inside the key's own
			// spans; a missing key would give -1 and so start at 0.
			int start = text.toString().indexOf(key) + 1;
			assertEquals(activity.getResources().getColor(R.color.colorBlue),
					text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
			text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(tips);
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
			// The Flag extra follows the key order: i=0 gives "1" for the first key, whose page
			// must be contract.html.
			assertEquals(String.valueOf(i + 1), page.getStringExtra("Flag"));

			// The captured intent is launched as a real activity so the title and the WebView's
			// last URL can be checked against the link that was clicked.
			PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, page).setup().get();
			assertEquals(key, ((TextView) policy.findViewById(R.id.text_privacy_title)).getText().toString());
			WebView web = (WebView) ((FrameLayout) policy.findViewById(R.id.web_view_container)).getChildAt(0);
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/" + pages[i]));
		}

		// Enter must run the callback, store consent as true and dismiss the dialog.
		dialog.findViewById(R.id.btn_enter).performClick();
		assertTrue(entered);
		assertTrue(savedConsent());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitSavesRefusalAndFinishes() {
		Dialog dialog = showPrivacy();
		// Storing true first proves that exit writes false, rather than savedConsent just
		// returning its default.
		Util.SPUtil.setSharedPrefernces(activity, "sp_privacy", true);
		dialog.findViewById(R.id.btn_exit).performClick();
		assertFalse(entered);
		assertFalse(savedConsent());
		assertTrue(activity.isFinishing());
	}
}
