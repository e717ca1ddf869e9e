/*
 * Custom view that draws a four-digit random code over a tinted box, with one random line and
 * noise dots; clicking it makes a new code and redraws. generateCode fills both the digits array
 * that onDraw draws and the authCode string that getAuthCode returns, so the two stay in step. The
 * size is fixed at 70 by 30 dp whatever the layout asks for.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weldeno.util.ResourceUtils;

import java.util.Random;

public class CHAuthCodeView extends View {
	
	private int width;
	private int height;
	private Paint paint;
	private float textSize;
	private int textColor;
	
	String authCode;
	/**
	 * Holds one digit per slot; onDraw draws from this array rather than from authCode.
	 */
	String[] digits = new String[4];
	Random random = new Random();
	
	public CHAuthCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CHAuthCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		width = ResourceUtils.dpToPx(context, 70);
		height = ResourceUtils.dpToPx(context, 30);
		textColor  = Color.parseColor("#113A6E");
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,    
                getResources().getDisplayMetrics()); 
		authCode = generateCode();
		paint = new Paint();
		paint.setTextSize(textSize);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				authCode = generateCode();
				// postInvalidate schedules a redraw so the new digits appear.
				postInvalidate();
			}
		});
	}
	
	final String generateCode() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			int num = random.nextInt(10);
			digits[i] = String.valueOf(num);
			sb.append(num);
		}
		return sb.toString();
	}
	
	public String getAuthCode() {
		return authCode;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs, so the view always takes exactly its fixed size.
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.parseColor("#E4DFFD"));
		canvas.drawRect(0,0,getMeasuredWidth(),getMeasuredHeight(),paint);
		
		paint.setColor(textColor);
		paint.setTextSize(textSize/2);
		// 画随机线
		for (int i = 0; i < 1; i++) {
			paint.setStrokeWidth(2);
			int[] positions = randomPoints(getMeasuredHeight(), getMeasuredWidth());
			canvas.drawLine(positions[0], positions[1], positions[2], positions[3], paint);
		}
		// 画点
		for (int i = 0; i < 20; i++) {
			// nextInt(3) gives a dot radius of 0, 1 or 2 pixels.
			int circleSize = random.nextInt(3);
			int[] position = randomPoint(getMeasuredHeight(), getMeasuredWidth());
			canvas.drawCircle(position[0], position[1], circleSize, paint);
		}
		
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative, so subtracting it places the top of the text about 2 dp below the
		// view's top edge.
		float y = ResourceUtils.dpToPx(getContext(), 2) - fm.top; // 计算y坐标
		int x = 5;
		for (int i = 0; i < 4; i++) {
			// Adds 0 to 2 pixels of vertical jitter to each digit, chosen again on every redraw.
			canvas.drawText(""+digits[i], x, y + random.nextInt(3), paint);
			// Steps by a quarter of the width minus 5; for example, a width of 140 px puts the
			// digits at x 5, 35, 65 and 95.
			x += getWidth()/4 - 5;
		}
	}

	// 生成长度为4的坐标数组
	public static int[] randomPoint(int maxY,int maxX) {
		// Only the first two slots are set, x and then y; the other two stay 0.
		int[] point = new int[4];
		point[0] = (int) (Math.random() * maxX);
		point[1] = (int) (Math.random() * maxY);
		return point;
	}

	// 生成长度为4的坐标数组
	public static int[] randomPoints(int maxY,int maxX) {
		int[] point = new int[4];
		for (int i = 0; i < 4; i+=2) {
			// Fills x1, y1, x2, y2 in that order, which matches the argument order of drawLine.
			point[i] = (int) (Math.random() * maxX);
			point[i + 1] = (int) (Math.random() * maxY );
		}
		return point;
	}
}
