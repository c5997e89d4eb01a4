/*
 * Full-screen browser for the URL passed in the "extra_url" extra, with JavaScript and DOM storage
 * enabled. Page loads go through loadPage, which hides the offline panel and shows the WebView;
 * when the network is down, a toast and the offline panel are shown instead, and the retry button
 * repeats the load. PageWebClient keeps links inside this WebView, drives the progress bar and
 * replaces the action bar title with the page title. Back steps through WebView history before
 * closing with a slide-down animation.
 */
package com.norvirex.academy;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;
import app.academy.widget.text.CustomTypefaceSpan;
import com.orhanobut.logger.Logger;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    public String url;
    public WebView webView;
    public LinearLayout noInternetLayout;
    public ProgressBar progressBar;
    public Button tryAgainButton;

    @Override
    public void onBackPressed() {
        // With no history left, the WebView is destroyed and the activity closes with the hold and
        // slide-down transition.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.destroy();
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_down);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = (WebView) findViewById(R.id.webView);
        tryAgainButton = (Button) findViewById(R.id.btnTryAgain);
        noInternetLayout = (LinearLayout) findViewById(R.id.layNoInternet);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tryAgainButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new PageWebClient());

        // Requires the launching intent to carry extras; the URL is kept so that retry can fall
        // back to it.
        url = getIntent().getExtras().getString("extra_url");
        if (AppUtils.isNetworkAvailable(this)) {
            loadPage(webView, url);
        } else {
            AppUtils.showToast(this, getString(R.string.alert_no_internet_found), Toast.LENGTH_LONG, true);
            noInternetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        // The home button this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Logger.d(TAG, "1. Inside display notification alert");
        if (intent == null) {
            Logger.d(TAG, "2. Can't display notification alert, as intent is null");
        }

        // Shows the app name until onPageFinished replaces it with the page title.
        setTitle(getString(R.string.app_name));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key before onBackPressed is reached: returning true consumes
        // the key while history exists.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {

        // A null title is ignored. With an action bar, the whole title is set in the Roboto Slab
        // font resource and its plain text is passed to AppUtils.enableMarquee; otherwise the
        // framework title is used.
        if (title != null) {
            if (getSupportActionBar() != null) {
                SpannableString s = new SpannableString(title);
                s.setSpan(new CustomTypefaceSpan(this, this.getString(R.string.font_roboto_slab_regular)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(s);
                AppUtils.enableMarquee(s.toString(), this);
            } else {
                super.setTitle(title);
            }
        }
    }

    public final void loadPage(WebView webView, String url) {
        noInternetLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Closes with the same transition as back, but skips WebView history and does not
            // destroy the WebView.
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_down);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTryAgain:
                if (AppUtils.isNetworkAvailable(this)) {
                    // Prefers the WebView's current URL so retry resumes where browsing stopped,
                    // and falls back to the original extra when no page has loaded yet.
                    loadPage(webView, webView.getUrl() != null ? webView.getUrl() : url);
                } else {
                    AppUtils.showToast(this, getString(R.string.alert_no_internet_found), Toast.LENGTH_LONG, true);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                break;
        }
    }

    public class PageWebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri request = Uri.parse(url);
            if (AppUtils.isNetworkAvailable(WebViewActivity.this)) {
                loadPage(view, url);
            } else {
                AppUtils.showToast(WebViewActivity.this, getString(R.string.alert_no_internet_found), Toast.LENGTH_LONG, true);
                noInternetLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at every page start and hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);

            setTitle(view.getTitle());
            super.onPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }
}
