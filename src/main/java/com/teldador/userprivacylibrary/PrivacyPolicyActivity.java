/*
 * Shows one policy page in a WebView. The "Flag" extra ("1", "2" or "3", as sent by the links in
 * UserPrivacyUtil) picks both the title text and the page. onDestroy tears the WebView down.
 */
package com.teldador.userprivacylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    private WebView web_view;
    private FrameLayout web_view_container;
    private TextView textTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        textTitle = findViewById(R.id.text_privacy_title);
        Intent intent = getIntent();
        String Flag = intent.getStringExtra("Flag");
        // Default page, kept when Flag matches none of the three values; the title then stays as
        // the layout sets it.
        String privacyUrl = "https://policy.example/contract.html";
        if(Flag.equals("1")){
            textTitle.setText(R.string.privacy_tips_key1);
            privacyUrl = "https://policy.example/contract.html";
        }else if(Flag.equals("2")){
            textTitle.setText(R.string.privacy_tips_key2);
            privacyUrl = "https://policy.example/privacy.html";
        }else if(Flag.equals("3")){
            textTitle.setText(R.string.privacy_tips_key3);
            privacyUrl = "https://policy.example/childrenPrivacy.html";
        }
        initView(privacyUrl);
    }
    private void initView(String uri) {
        web_view_container = findViewById(R.id.web_view_container);
        // Built with the application context and added to the container in code, so onDestroy
        // detaches it from the container before destroying it.
        web_view = new WebView(getApplicationContext());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(params);
        // A plain WebViewClient makes followed links load inside this WebView instead of being
        // handed to another app.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);
        web_view.loadUrl(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
