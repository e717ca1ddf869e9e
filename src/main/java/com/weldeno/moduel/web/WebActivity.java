/*
 * Provides a static start helper that opens a URL through BaseWebActivity.openUrl.
 */
package com.weldeno.moduel.web;

import android.content.Context;

public class WebActivity extends BaseWebActivity{
	public static void start(Context context, String url) {
		BaseWebActivity.openUrl(context, url);
	}
}
