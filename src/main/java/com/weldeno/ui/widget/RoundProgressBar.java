/*
 * Circular progress indicator that draws a grey ring and, over it, a clockwise arc starting at
 * twelve o'clock whose sweep is progress out of max. setProgress clamps values to max and requests
 * a redraw through postInvalidate. The color and width setters only store their values, which take
 * effect on the next draw. The geometry uses only the view's width, so a square view is assumed.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

	private int circleColor,progressColor;
	private float roundWidth;
	private int max,progress;
	private Paint paint;
	private RectF arcRect;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progressColor  = Color.parseColor("#2C7C97");
		circleColor = Color.GRAY;
		roundWidth = 2;  //中间进度条的宽度
		max  = 100;

		paint = new Paint();
		paint.setAntiAlias(true); // 消除锯齿
		arcRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth()/2; //获取圆心的x坐标
		// Insets by half the stroke so the ring stays inside the view; for example, width 100 and
		// stroke 2 give centre 50 and radius 49.
		int radius = (int) (centre-roundWidth/2);//圆环的半径
		paint.setColor(circleColor); //设置圆环的颜色 
		paint.setStyle(Paint.Style.STROKE); //设置空心
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度

		canvas.drawCircle(centre, centre, radius, paint);  //画出圆环


		/**
		 * 画进度百分比
		 */
		paint.setColor(progressColor);
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度

		paint.setStyle(Paint.Style.STROKE);
		// The arc bounds match the ring, so the progress arc lies exactly over it.
		arcRect.set( centre - radius, centre-radius, centre+radius, centre+radius  );
		// Integer sweep starting at twelve o'clock: progress 25 of max 100 gives 90 degrees.
		canvas.drawArc(arcRect,  -90, progress*360/max, false, paint);  //根据进度画圆弧
	}



	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		if(max <= 0){
			// Rejecting zero keeps the sweep division in onDraw from dividing by zero. This setter
			// does not clamp the current progress or request a redraw.
			throw new IllegalArgumentException("max not less than 1");
		}
		this.max = max;
	}


	public synchronized int getProgress() {
		return progress;
	}


	public synchronized void setProgress(int progress) {
		if(progress < 0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped; for example, 150 with max 100 stores 100.
		if(progress > max){
			progress = max;
		}
		if(progress <= max){
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return circleColor;
	}

	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return progressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.progressColor  = cricleProgressColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
