/*
 * Chrome client that forwards the WebView's page-load progress and page title to the
 * BaseWebActivity that owns it.
 */
package com.weldeno.moduel.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {
	
	final BaseWebActivity activity;
	WebViewChromeClient(BaseWebActivity activity){
		this.activity=activity;
	}
	
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.updateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    	super.onReceivedTitle(view, title);
    	// Null or empty titles are skipped; the title passed on is read again from the WebView,
    	// not taken from the callback argument.
    	if(title != null && title.length()>0) {
    		String pageTitle = view.getTitle();
    		activity.updateTitle(pageTitle);
    	}
    }
}
