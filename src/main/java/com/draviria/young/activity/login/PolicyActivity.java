/*
 * Displays one of two server-hosted HTML pages in a WebView with JavaScript, file access and zoom
 * controls enabled. A custom client keeps clicked links inside the view, and back walks the page
 * history before the screen closes.
 */
package com.draviria.young.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;

public class PolicyActivity extends BaseActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        MyToolBar tool = findViewById(R.id.my_tool);
        setBack(tool);

        webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // A missing extra defaults to 1, which selects the policy page. Any other value selects
        // the secret page; for example, the 2 sent by SystemAuthorityActivity fails the == 1 test.
        int authType = getIntent().getIntExtra("authType", 1);
        String url;
        if (authType == 1) {
            url = MyOkHttp.k_URL + "/profile/kiwi_young_policy_web/src/policy.html";
        } else {
            url = MyOkHttp.k_URL + "/profile/kiwi_young_policy_web/src/secret.html";
        }
        webview.loadUrl(url);
        // Although it is set after loadUrl, the client still handles link clicks made later from
        // the loaded page.
        webview.setWebViewClient(new webViewClient());

    }

    /**
     * Back steps through WebView history first. When there is none left, the activity finishes and
     * false is returned. Other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
            webview.goBack();
            return true;
       }
       if (keyCode != KeyEvent.KEYCODE_BACK) {
           return super.onKeyDown(keyCode, event);
       }
       finish();
       return false;
    }

    /**
     * Reloading every clicked URL in the same view and returning true keeps navigation out of an
     * external browser.
     */
    private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
