/*
 * ScrollView that sizes itself to its first child but caps its height at 132 dp, so short content
 * keeps the view short and taller content scrolls.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.weldeno.util.ResourceUtils;

public class AutoFitScrollView extends ScrollView {
	
	public AutoFitScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A child must exist: getChildAt(0) returns null when there is none, and measure would
		// then throw.
		View child = getChildAt(0);
		child.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(
				child.getMeasuredWidth(),
				Math.min(child.getMeasuredHeight(), ResourceUtils.dpToPx(getContext(), 132)));
	}
}
