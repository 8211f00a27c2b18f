/*
 * Shows the consent dialog. The privacy_tips text is styled so that each of the three key phrases
 * in it is blue, larger, and opens PrivacyPolicyActivity with its own Flag. The dialog is sized to
 * 90% of the screen width. Each of its two buttons passes the choice to Util.SPUtil under
 * SP_PRIVACY. Exit then closes the host activity, and enter runs the caller's listener.
 * showPrivacy builds and shows views, so it must run on the UI thread with a live Activity.
 */
package com.teldador.userprivacylibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** @noinspection ALL*/
public class UserPrivacyUtil {

    /**
     * Key under which the accept (true) or refuse (false) choice is handed to Util.SPUtil.
     */
    private static String SP_PRIVACY = "sp_privacy";

    public static void showPrivacy(Activity context, UserPrivacyCallBack.CallbackListener callBack){

        final PrivacyDialog dialog = new PrivacyDialog(context);
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tipString = context.getResources().getString(R.string.privacy_tips);
        String tip1 = context.getResources().getString(R.string.privacy_tips_key1);
        String tip2 = context.getResources().getString(R.string.privacy_tips_key2);
        String tip3 = context.getResources().getString(R.string.privacy_tips_key3);
        // Each key phrase must occur inside privacy_tips, since indexOf gives -1 otherwise and the
        // spans below would start at -1. A span covers [start, start + length), e.g. a phrase at
        // index 12 with 6 characters covers 12 up to 18.
        int start1 = tipString.indexOf(tip1);
        int start2 = tipString.indexOf(tip2);
        int start3 = tipString.indexOf(tip3);
        SpannableString spannableString = new SpannableString(tipString);
        //设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue));
        // Each range gets its own span object, because setting one span instance again moves it to
        // the new range instead of adding a second one.
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue));
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue));

        //设置部分文字颜色
        spannableString.setSpan(foregroundColorSpan, start1, start1+tip1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2, start2, start2+tip2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foregroundColorSpan3, start3, start3+tip3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("Flag", "1");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("Flag", "2");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("Flag", "3");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, start1, start1+tip1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan2, start2, start2+tip2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan3, start3, start3+tip3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置部分文字大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18,true);
        // The second argument true makes these sizes dp: 18 for the first phrase and 19 for the
        // other two, while the rest of the text is set below to 16 in the sp units plain
        // setTextSize uses.
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(19,true);
        AbsoluteSizeSpan sizeSpan3 = new AbsoluteSizeSpan(19,true);
        spannableString.setSpan(sizeSpan, start1, start1+tip1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(sizeSpan2, start2, start2+tip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan3, start3, start3+tip3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置部分点击背景色透明和点击事件生效
        tips.setHighlightColor(Color.TRANSPARENT);
        tips.setTextSize(16);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the phrases
        // would not respond.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        tips.setText(spannableString);

        //设置dialog尺寸宽度为屏幕宽度的0.9
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The cast truncates, e.g. a display 1080 px wide gives 972 and one 1079 px wide gives
        // 971.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p); // 设置生效

        /** 退出游戏按钮点击事件 */
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing passes false and finishes the calling activity; the listener is not
                // run.
                dialog.dismiss();
                Util.SPUtil.setSharedPrefernces(context,SP_PRIVACY,false);
                context.finish();
            }
        });

        /** 进入游戏按钮点击事件 */
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting dismisses the dialog, passes true, and then runs the caller's
                // listener, which is the only notice of acceptance the caller gets.
                dialog.dismiss();
                Util.SPUtil.setSharedPrefernces(context,SP_PRIVACY,true);
                callBack.callBack();
            }
        });

    }

}
