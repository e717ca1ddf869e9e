/*
 * openUrl starts WebActivity, with the address passed in the EXTRA_URL extra. onCreate finds its
 * views by resource name, enables JavaScript and loads that address into the WebView. A chrome
 * client built with this activity is attached. updateProgress and updateTitle are package-private
 * and use the views that onCreate looks up, so they must not run before it.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.util.ResourceUtils;

/**
 * Shows a page in a WebView with a title line and a progress bar.
 */
public class BaseWebActivity extends Activity {
    static final String EXTRA_URL = "url";

    private TextView titleView;
    private ProgressBar progressBar;

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A context that is not an Activity has no task to start into. Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case and otherwise throws from startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ch_activity_web"));
        titleView = findViewById(ResourceUtils.getViewId(this, "ch_web_title"));
        progressBar = findViewById(ResourceUtils.getViewId(this, "ch_web_progress"));
        WebView webView = findViewById(ResourceUtils.getViewId(this, "ch_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The bar hides at 100 or more and shows again for any lower value, such as 10 when a new
        // page begins.
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    void updateTitle(String title) {
        titleView.setText(title);
    }
}
