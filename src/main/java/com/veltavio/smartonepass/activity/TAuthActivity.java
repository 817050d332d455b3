package com.veltavio.smartonepass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltavio.smartonepass.R;

/**
 * tauth 처리를 위한 activity
 */
public class TAuthActivity extends Activity {

    public WebView webView;
    public ResultReceiver resultReceiver;
    public int requestCode;

    @Override
    public void onBackPressed() {
        // 뒤로 가기는 무시한다.
    }

    @Override
    public void finish() {

        if (resultReceiver != null) {
            Bundle data = new Bundle();
            data.putInt("request_code", this.requestCode);
            resultReceiver.send(1, data);
        }

        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_auth);

        Intent intent = getIntent();
        resultReceiver = intent.<ResultReceiver>getParcelableExtra("extra_receiver");
        requestCode = getIntent().getIntExtra("request_code", 0);
        String url = getIntent().getStringExtra("auth_page_url");

        this.webView = (WebView) findViewById(R.id.wv_auth_apge);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new AuthBridge(), "AuthBridge");
        webView.setWebViewClient(new AuthWebViewClient());

        // 페이지 로딩이 끝날 때까지 감춘다.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
    }

    public class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            webView.loadUrl(url);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL 오류 시 진행하지 않는다.
        }
    }

    public class AuthBridge {

        @JavascriptInterface
        public void pageFinish() {
            finish();
        }
    }
}
