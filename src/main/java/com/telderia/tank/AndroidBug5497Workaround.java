package com.telderia.tank;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full screen the window does not resize for the soft keyboard, so the content's first child
 * is kept as tall as the visible frame instead.
 */
public class AndroidBug5497Workaround {

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private final View child;
	private int usableHeightPrevious;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		child = content.getChildAt(0);
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeChild();
			}
		});
	}

	void resizeChild() {
		Rect r = new Rect();
		child.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;
		if (usableHeight != usableHeightPrevious) {
			ViewGroup.LayoutParams params = child.getLayoutParams();
			params.height = usableHeight;
			child.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}
}
