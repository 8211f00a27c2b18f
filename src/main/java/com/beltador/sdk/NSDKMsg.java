/*
 * Turns result codes and permission names into user-facing text taken from the app's string
 * resources. getErrorMsg keeps a message the caller supplies, and only looks text up when that
 * message is null or empty. The lookup uses the code's resource name, or the unknown-error name
 * for codes not in the table. getPermissionMsg returns a description for three runtime permissions
 * and the permission string itself for any other. Both tables are static, so the permission texts
 * are fetched once, through PluginApplication.getInstance(), when the class first loads.
 */
package com.beltador.sdk;

import android.Manifest;

import com.beltador.androidplugin.PluginApplication;
import com.beltador.sdk.utils.ResourceUtil;
import com.beltador.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class NSDKMsg {

	/**
	 * The values are resource names, not display text. getErrorMsg resolves them through
	 * ResourceUtil on every call.
	 */
	private static final Map<Integer, String> codeMsgs = new HashMap<Integer, String>() {
		{
			put(NSDKCode.UNKNOWN_ERROR, "pape_unknown_error");
			put(NSDKCode.NO_NETWORK, "pape_no_network");
			put(NSDKCode.NETWORK_ERROR, "pape_network_error");
			put(NSDKCode.RESULT_ERROR, "pape_result_error");

			put(NSDKCode.IMAGE_NOT_EXIST, "pape_image_not_exist");

			put(NSDKCode.PARAM_ERROR, "pape_param_error");
			put(NSDKCode.PARAM_NOT_COMPLETE, "pape_param_not_complete");

			put(NSDKCode.INIT_SUCCESS, "pape_init_success");
			put(NSDKCode.INIT_FAIL, "pape_init_fail");
			put(NSDKCode.INIT_NOT, "pape_init_not");
			put(NSDKCode.INIT_FAIL_EXIT, "pape_init_fail_exit");

			put(NSDKCode.LOGIN_SUCCESS, "pape_login_success");
			put(NSDKCode.LOGIN_FAIL, "pape_login_fail");
			put(NSDKCode.LOGIN_TIMEOUT, "pape_login_timeout");
			put(NSDKCode.LOGIN_CANCEL, "pape_login_cancel");
			put(NSDKCode.LOGIN_NOT, "pape_login_not");
			put(NSDKCode.LOGIN_TOKEN_FAIL, "pape_login_token_fail");
			put(NSDKCode.LOGIN_TOKEN_EXPIRED, "pape_login_token_expired");

			put(NSDKCode.REAL_NAME_REG_SUC, "pape_real_name_reg_suc");
			put(NSDKCode.REAL_NAME_REG_FAILED, "pape_real_name_reg_failed");
			put(NSDKCode.REAL_NAME_UNDO, "pape_real_name_undo");

			put(NSDKCode.GOT_USER_INFO, "pape_got_user_info");

			put(NSDKCode.ADDICTION_ANTI_RESULT, "pape_addiction_anti_result");

			put(NSDKCode.LOGOUT_SUCCESS, "pape_logout_success");
			put(NSDKCode.LOGOUT_FAIL, "pape_logout_fail");

			put(NSDKCode.QUIT_SUCCESS, "pape_quit_success");
			put(NSDKCode.QUIT_FAIL, "pape_quit_fail");
			put(NSDKCode.QUIT_CANCEL, "pape_quit_cancel");

			put(NSDKCode.PAY_SUCCESS, "pape_pay_success");
			put(NSDKCode.PAY_FAIL, "pape_pay_fail");
			put(NSDKCode.PAY_CANCEL, "pape_pay_cancel");
			put(NSDKCode.PAY_INPROGRESS, "pape_pay_inprogress");
			put(NSDKCode.PAY_DUPLICATE, "pape_pay_duplicate");
			put(NSDKCode.PAY_RET_UNKNOWN, "pape_pay_ret_unknown");
			put(NSDKCode.PAY_INIT_FAILED, "pape_pay_init_failed");


			put(NSDKCode.TAG_ADD_SUC, "pape_tag_add_suc");
			put(NSDKCode.TAG_ADD_FAIL, "pape_tag_add_fail");
			put(NSDKCode.TAG_DEL_SUC, "pape_tag_del_suc");
			put(NSDKCode.TAG_DEL_FAIL, "pape_tag_del_fail");
			put(NSDKCode.ALIAS_ADD_SUC, "pape_alias_add_suc");
			put(NSDKCode.ALIAS_ADD_FAIL, "pape_alias_add_fail");
			put(NSDKCode.ALIAS_REMOVE_SUC, "pape_alias_remove_suc");
			put(NSDKCode.ALIAS_REMOVE_FAIL, "pape_alias_remove_fail");
			put(NSDKCode.PUSH_MSG_RECIEVED, "pape_push_msg_recieved");

			put(NSDKCode.SHARE_SUCCESS, "pape_share_success");
			put(NSDKCode.SHARE_FAILED, "pape_share_failed");
			put(NSDKCode.SHARE_CANCEL, "pape_share_cancel");

			put(NSDKCode.CODE_UPDATE_SUCCESS, "pape_code_update_success");
			put(NSDKCode.CODE_UPDATE_FAILED, "pape_code_update_failed");
			put(NSDKCode.CODE_UPDATE_CANCEL, "pape_code_update_cancel");


			put(NSDKCode.SHARE_INSTAGRAM_FAILED_NOAPP, "share_instagram_failed_noapp");
			put(NSDKCode.SHARE_INSTAGRAM_FAILED_NOIMG, "share_instagram_failed_noimg");
			put(NSDKCode.SHARE_INSTAGRAM_FAILED, "share_instagram_failed");


			put(NSDKCode.SHARE_LINE_FAILED_NOAPP, "share_line_failed_noapp");
			put(NSDKCode.SHARE_LINE_FAILED_NOIMG, "share_line_failed_noimg");
			put(NSDKCode.SHARE_LINE_FAILED, "share_line_failed");

		}
	};
	/**
	 * Unlike codeMsgs, this table holds already-resolved text, read a single time during static
	 * initialization.
	 */
	private static final Map<String, String> permissionMsgs = new HashMap<String, String>() {
		{
			put(Manifest.permission.READ_PHONE_STATE, ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_phone_state"));
			put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_external_storage"));
			put(Manifest.permission.RECORD_AUDIO, ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_record_audio"));
		}
	};

	public static final String getErrorMsg(int errCode, String msg) {
		// getErrorMsg(PAY_CANCEL, null) returns the pay-cancel resource text, and getErrorMsg(999,
		// "") returns the unknown-error text. getErrorMsg(PAY_CANCEL, "oops") returns "oops"
		// unchanged.
		if (Util.isNullOrEmpty(msg)) {
			if (codeMsgs.containsKey(errCode)) {
				msg = ResourceUtil.getString(PluginApplication.getInstance(), codeMsgs.get(errCode));
			} else {
				// The adault, app-not-installed, consume and query codes also land in this branch.
				msg = ResourceUtil.getString(PluginApplication.getInstance(), codeMsgs.get(NSDKCode.UNKNOWN_ERROR));
			}
		}
		return msg;
	}

	public static final String getPermissionMsg(String permission) {
		// Matching is on the exact permission string, so a name outside the table, such as CAMERA,
		// comes back as the raw permission name.
		if (permissionMsgs.containsKey(permission)) {
			return permissionMsgs.get(permission);
		} else {
			return permission;
		}
	}
}
