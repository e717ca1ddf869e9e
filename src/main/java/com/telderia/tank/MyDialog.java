/*
 * Dialog that closes on a tap on its image or a touch outside it. It fetches the image from
 * imageUrl on a new thread, decodes it there, and posts the bitmap back to the image view.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caohua.commanderoftanks.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Notice dialog: shows the image at imageUrl, loaded off the UI thread, and closes on a tap.
 */
public class MyDialog extends Dialog {

	private final String imageUrl;

	public MyDialog(Context context, int theme, String imageUrl) {
		super(context, theme);
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		final ImageView imageView = findViewById(R.id.mydialog_image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The stream is opened and read on this worker thread because Android forbids
					// network access on the UI thread.
					InputStream in = new URL(imageUrl).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// The bitmap is set through post because views may only be touched on the UI
					// thread. When decodeStream cannot decode the data, it returns null and the
					// view gets a null bitmap.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any exception while fetching is only logged, and the dialog stays showing
					// without an image.
					System.out.println("notice image failed:" + e);
				}
			}
		}).start();
	}
}
