/*
 * Quit-confirmation dialog whose two buttons are wired in onCreate. OK dismisses it, then has the
 * application object finish every activity it has registered. Cancel only dismisses it.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.caohua.commanderoftanks.R;

/**
 * Asks whether to quit: OK finishes the game's activities, Cancel closes the dialog.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.confirmdialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first, so it is no longer showing when the activities are
				// finished.
				dismiss();
				MyApplication.getInstance().AppExit();
			}
		});
		findViewById(R.id.confirmdialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
