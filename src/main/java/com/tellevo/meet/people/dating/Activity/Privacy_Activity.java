/*
 * Shows a web page inside the app. The "type" intent extra picks the page: 0 or a missing extra
 * loads the privacy-policy link, and any other value loads the terms-of-service link. The page
 * loads with JavaScript enabled, and a progress bar stays on screen until the page reports full
 * progress, when the web view is shown in its place. Back navigation, from the system key or the
 * toolbar arrow, first steps back through the web view's history before it leaves the screen.
 */
package com.tellevo.meet.people.dating.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.R;

public class Privacy_Activity extends AppCompatActivity {
    String url;
    private WebView webview;
    private ImageView back_privacy;
    private ProgressBar pbLoading;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // A missing extra defaults to 0, so a caller that passes nothing gets the privacy policy.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            url = getResources().getString(R.string.privacy_policy_link);
        } else {
            url = getResources().getString(R.string.terms_service);
        }

        initView();
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        back_privacy = (ImageView) findViewById(R.id.back_privacy);
        WebSettings webSettings = webview.getSettings();

        back_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent through onBackPressed so the arrow also walks back through visited pages
                // before the screen closes.
                onBackPressed();
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });


        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The swap runs 500 ms after progress reaches 100, so the bar stays briefly before
                // the page appears.
                if (progress == 100) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pbLoading.setVisibility(View.GONE);
                            webview.setVisibility(View.VISIBLE);
                        }
                    }, 500);

                }
            }
        });
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back is handled here only when the web view has earlier pages in its history. Otherwise
        // the activity closes as usual.
        if (webview.isFocusable() && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
