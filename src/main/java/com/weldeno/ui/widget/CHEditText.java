/*
 * Labelled text input built from the ch_view_edit layout. The constructor reads the description
 * and password flag from XML attributes by resource name and inflates the layout. onFinishInflate
 * then wires up the inner EditText. The description serves both as the hint and as a label shown
 * only while the trimmed text is non-empty. Gaining focus, clicks and every text change pass the
 * trimmed text to the ItemSelectCallback. Most public methods use editText, which is set only in
 * onFinishInflate and only outside edit mode.
 */
package com.weldeno.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CHEditText extends FrameLayout implements View.OnClickListener{

	EditText editText;
	TextView descriptionView;
	private String description ;

	ItemSelectCallback textChangeListener;
	private View contentLayout;
	private boolean passwordMode;
	
	public CHEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CHEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Attribute ids and styleable indices are found by name at runtime with getIdentifier,
		// which returns 0 when a name is missing.
		TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {getResourceId("des", "attr")});
		description = ta.getString(getResourceId("edit_des", "styleable"));
		ta.recycle();
		
		ta  = context.obtainStyledAttributes(attrs, new int[] {getResourceId("pwd", "attr")});
		passwordMode = ta.getBoolean(getResourceId("edit_pwd", "styleable"), false);
		ta.recycle();
		
		// When the view is built from XML, onFinishInflate runs after this constructor and reads
		// the description and passwordMode set above.
		inflateLayout();
	}

	private void inflateLayout() {
		int layout = getResourceId("ch_view_edit", "layout");
		inflate(getContext(), layout, this);
	}
	
	public void setInputType(int type)
	{
		editText.setInputType(type);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In layout-editor preview nothing is wired, so editText and the other views stay null
		// there.
		if(!this.isInEditMode())
		{
			contentLayout = findView(getResourceId("ch_editview_layout_content", "id"));
			contentLayout.setOnClickListener(this);
			
			editText = findView(getResourceId("ch_editview_edit", "id"));
			// Password mode overrides any input type from the layout with plain text plus the
			// password variation.
			if (passwordMode) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			descriptionView = findView(getResourceId("ch_editview_tv_des", "id"));
			descriptionView.setText(description);

			// The hint and the label show the same description; setHint only changes the field, so
			// calling it after this point changes neither.
			editText.setHint(description);
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							String text = editText.getText().toString().trim(); // 获取输入框当前的值
							if (TextUtils.isEmpty(text)) {
								descriptionView.setVisibility(View.GONE);
							} else {
								descriptionView.setVisibility(View.VISIBLE);
							}

							if (textChangeListener != null) {
								// Only gaining focus notifies the callback; losing focus just
								// updates the label.
								if(hasFocus) {
									textChangeListener.onItemSelect(text);
								}
							}
						}
					});
			
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (textChangeListener!= null) {
						String text = editText.getText().toString().trim(); // 获取输入框当前的值
						textChangeListener.onItemSelect(text);
					}
				}
			});

			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					String text = editText.getText().toString().trim(); // 获取输入框当前的值
					if (TextUtils.isEmpty(text)) {
						descriptionView.setVisibility(View.GONE);
					} else {
						descriptionView.setVisibility(View.VISIBLE);
					}

					if (textChangeListener != null) {
						// Also fires for changes made in code, such as setContentText.
						textChangeListener.onItemSelect(text);
					}
				}
			});
		}
	}

	public void setOnTextChangeListener(ItemSelectCallback l){
		textChangeListener = l;
	}

	// 设置默认提示
	public void setHint(String text) {
		// Only stores the text; it takes effect only if called before onFinishInflate copies the
		// description into the hint and label.
		description = text;
	}

	@Override
	public void onClick(View v) {
		// Tapping anywhere in the content layout moves focus into the input.
		editText.requestFocus();
	}

	public String getContentText() {
		return editText.getText().toString().trim();
	}

	@SuppressLint("DefaultLocale")
	public void setContentText(String text) {
		// 转为小写
		if (!TextUtils.isEmpty(text))
			text = text.toLowerCase();
		// The lowercasing above uses the default locale, so results can differ by device language.
		editText.setText(text);
	}
	
	@SuppressLint("DefaultLocale")
	public void setContentTextAndSelection(String text,int selection) {
		// 转为小写
		if (!TextUtils.isEmpty(text))
			text = text.toLowerCase();
		editText.setText(text);
		// selection must lie between 0 and the length of the new text, or EditText throws
		// IndexOutOfBoundsException.
		editText.setSelection(selection);
	}

	private int getResourceId(String name,String type) {
		return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
	}
	
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		// The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
		// assignment, not here.
		return (T) findViewById(resId);
	}
}
