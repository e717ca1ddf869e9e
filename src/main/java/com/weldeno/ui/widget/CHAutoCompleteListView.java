/*
 * List view that suggests email addresses by joining the typed local part with a fixed set of
 * domain suffixes. setData builds the list from the current input and hands it to an
 * AutoCompleteAdapter created on first use, then reuses that adapter through setItems. Input that
 * contains @ is split to get the local part, and only suggestions that contain the whole input and
 * differ from it are kept.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import com.weldeno.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CHAutoCompleteListView extends ListView {

	Context context;
	String text;

	private String[] domainSuffixes = {"@hotmail.com","@gmail.com","@yahoo.com","@icloud.com","@outlook.com"};

	private List<String> suggestions;
	private String localPart;
	private AutoCompleteAdapter adapter;
	ItemClickCallback itemClickListener;
	
	
	public CHAutoCompleteListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}
	
	public CHAutoCompleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}
	
	private void setContext(Context context) {
		this.context = context;
	}
	

	private boolean buildSuggestions(String value) {

		if (suggestions == null) {
			suggestions = new ArrayList<String>();
		}
		suggestions.clear();

		// 仅由@组成的输入拆分后为空数组
		String[] parts = value.split("@");
		// Input such as "@gmail" splits to an empty first part, so no suggestions are built.
		if (parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
			localPart = parts[0];
			Logger.debug("CHEditText tempContent: "+localPart);
			for (int i = 0; i < domainSuffixes.length; i++) {
				suggestions.add(localPart + domainSuffixes[i]);
			}
			return true;
		} else {
			return false;
		}

	}

	public void setData(String value) {

		text = value;
		List<String> newSuggestions = new ArrayList<String>();
		if (value.contains("@")) {
			// 当输入@字符时，自动补全列表清空
			if ("@".equals(value)) {
				if (adapter != null) {
					adapter.clear();
				}
				return;
			}

			// 判断原先的域名提示列表是否生成
			if (!buildSuggestions(value)) {
				if (adapter != null) {
					adapter.clear();
				}
				return;
			}

			for (String str : suggestions) {
				if (!TextUtils.isEmpty(str) && (str.contains(value)&&!str.equals(value))) {
					newSuggestions.add(str);
				}
			}

		} else {
			for (int i = 0; i < domainSuffixes.length; i++) {
				// Without @, every suffix is appended to the raw text, even when that text is
				// empty.
				newSuggestions.add(value+ domainSuffixes[i]);
			}
		}

		if (adapter == null) {
			adapter = new AutoCompleteAdapter(this, newSuggestions);
			setAdapter(adapter);

		} else {
			adapter.setItems(newSuggestions);

		}

	}
	
	final int getResourceId(String name,String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * This overload takes an ItemClickCallback and only stores it in a field; it does not replace
	 * ListView's own item click listener.
	 */
	public void setOnItemClickListener(ItemClickCallback l) {
		itemClickListener=  l;
	}

}
