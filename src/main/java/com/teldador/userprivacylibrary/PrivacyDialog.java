package com.teldador.userprivacylibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** 隐私协议弹窗：只能通过按钮关闭 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is set here, so UserPrivacyUtil can find the views before show().
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
