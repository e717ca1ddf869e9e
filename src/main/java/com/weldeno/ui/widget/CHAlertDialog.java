/*
 * Alert dialog built from the ch_dialog_new_alert layout, with its content text, OK button and
 * cancel button found by resource name in initViews. Both buttons dismiss the dialog by default.
 * setOkButton, setCancelButton and setCancelListener replace those handlers when given a non-null
 * listener. The setters touch the views looked up there, so they need initViews to have run first.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;

public class CHAlertDialog extends BaseDialog {

	private TextView contentView ;
	private  Button okButton,cancelButton;
	
	
	public CHAlertDialog(Activity activity) {
		super(activity, "ch_dialog_new_alert");
	}

	@Override
	protected void initViews() {
		// 内容提示
		contentView  = findViewByName("ch_dialog_alert_tv_content");
		// 确定按钮
		okButton= findViewByName("ch_dialog_alert_ok");
		cancelButton= findViewByName("ch_dialog_alert_cancel");
		okButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		cancelButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setOkButton(String name, View.OnClickListener l) {
		okButton.setText(name);
		// A replacement listener does not dismiss the dialog on its own; it must call dismiss
		// itself if the dialog should close.
		if (l != null)
			okButton.setOnClickListener(l);

	}
	
	public void setCancelListener(View.OnClickListener l) {
		if (l != null)
			cancelButton.setOnClickListener(l);

	}
	
	public void setCancelButton(String name, View.OnClickListener l) {
		cancelButton.setText(name);
		if (l != null)
			cancelButton.setOnClickListener(l);

	}
}
