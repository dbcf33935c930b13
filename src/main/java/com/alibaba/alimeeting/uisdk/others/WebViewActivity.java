/*
 * Shows a web page in a full-screen WebView, with the address, toolbar title, an optional POST
 * body and toolbar visibility all taken from the launching Intent. onCreate binds the views,
 * initData copies the extras into fields, and initViews configures the toolbar and WebView and
 * starts the load. When a page asks for a file input, the chrome client launches a picker and
 * keeps the page's callback in fileCallback. onActivityResult then hands the picked URIs back
 * through that callback. The toolbar's home arrow steps back through the WebView history before it
 * closes the activity.
 */
package com.alibaba.alimeeting.uisdk.others;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.alimeeting.uisdk.R;
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger;

import java.util.HashMap;

public class WebViewActivity extends AppCompatActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String EXTRA_URL = "loadUrl";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POST_BODY = "post_body";
    public static final String EXTRA_SHOW_TOOLBAR = "canShowToolbar";

    /**
     * Request code for the file picker; onActivityResult only answers results that carry this
     * code.
     */
    private static final int REQUEST_FILE = 0x6B;

    private String loadUrl;
    private String title;
    private String postBody;
    private boolean canShowToolbar;
    /**
     * Assigned only after the picker has launched, so a failed launch leaves no stale callback
     * waiting.
     */
    private ValueCallback<Uri[]> fileCallback;

    Toolbar toolbar;
    View shadowLine;
    WebView webView;
    ProgressBar progressBarIndicator;

    /**
     * Subclasses may supply another layout, but it must still hold the toolbar, shadow_line,
     * webView and progressBarIndicator ids, because onCreate looks each one up.
     */
    @LayoutRes
    protected int provideContentLayout() { return R.layout.activity_meeting_webview; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(provideContentLayout());
        toolbar = findViewById(R.id.toolbar);
        shadowLine = findViewById(R.id.shadow_line);
        webView = findViewById(R.id.webView);
        progressBarIndicator = findViewById(R.id.progressBarIndicator);
        // initData must run first, because initViews reads the fields it fills.
        initData();
        initViews();
    }

    private void initData() {
        // The toolbar is shown when the extra is missing.
        canShowToolbar = getIntent().getBooleanExtra(EXTRA_SHOW_TOOLBAR, true);
        loadUrl = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        postBody = getIntent().getStringExtra(EXTRA_POST_BODY);
        AMUISDKLogger.d(this, TAG, "loadUrl: " + loadUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // With no address there is nothing to show, so the activity closes before any toolbar or
        // WebView setup.
        if (TextUtils.isEmpty(loadUrl)) {
            finish();
            return;
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_meeting_light_back);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setVisibility(canShowToolbar ? View.VISIBLE : View.GONE);
        shadowLine.setVisibility(canShowToolbar ? View.VISIBLE : View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // set web view client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AMUISDKLogger.d(this, TAG, "url: " + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Android 5.0+ Only
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // FileChooserParams.createIntent exists only from Lollipop on; on older devices
                // the default handling is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, REQUEST_FILE);
                        // Returning true tells the WebView that fileCallback will later receive
                        // the chosen files from onActivityResult.
                        fileCallback = filePathCallback;
                        return true;
                    } catch (ActivityNotFoundException e) {
                        AMUISDKLogger.e(this, TAG, e, e);
                    }
                }
                // Reached when no activity can handle the picker intent, so the WebView applies
                // its default handling.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    progressBarIndicator.setVisibility(View.VISIBLE);
                    // The bar runs 5 ahead of the reported value, so a 0 report shows as 5 and the
                    // bar is already visible when loading starts.
                    progressBarIndicator.setProgress(newProgress + 5);
                } else {
                    progressBarIndicator.setVisibility(View.GONE);
                }
            }
        });
        HashMap<String, String> extraHeader = new HashMap<>();
        // A non-empty body switches to a POST, sent as the body's bytes in the platform default
        // charset; otherwise a GET is made with an empty header map.
        if (TextUtils.isEmpty(postBody)) {
            webView.loadUrl(loadUrl, extraHeader);
        } else {
            webView.postUrl(loadUrl, postBody.getBytes());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Turns the picker's result code and Intent into the URI array the page's callback
            // expects.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            if (fileCallback != null) {
                fileCallback.onReceiveValue(results);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading a blank page replaces the current one, so its content stops before the
            // activity goes away.
            webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow moves back through the page history first and closes the activity
            // only when there is no history left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
