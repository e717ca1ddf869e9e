package com.telderia.tank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK off the UI thread into the app's storage and hands the finished file to
 * the package installer. A failed download leaves the progress where it stopped.
 */
public class UpdateManager {

	private final Activity activity;
	private volatile int progress;
	private volatile int apkSize;

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}

	public void downloadApk(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File apk = download(url);
					installApk(apk);
				} catch (Exception e) {
					System.out.println("APK!!!download failed:" + e);
				}
			}
		}).start();
	}

	private File download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		apkSize = conn.getContentLength();
		File dir = activity.getExternalFilesDir(null);
		File apk = new File(dir != null ? dir : activity.getFilesDir(), "update.apk");
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(apk);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (apkSize > 0) {
					progress = (int) (done * 100 / apkSize);
				}
			}
			// A connection closed early ends the stream without an error: short of the length is a failure
			if (apkSize > 0 && done < apkSize) {
				throw new EOFException("APK cut off at " + done + " of " + apkSize + " bytes");
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		progress = 100;
		return apk;
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	// Percent 0-100
	public int getProgress() {
		return progress;
	}

	// Bytes, from the response length
	public int getApkSize() {
		return apkSize;
	}
}
