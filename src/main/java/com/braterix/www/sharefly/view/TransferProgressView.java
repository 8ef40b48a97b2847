/*
 * Draws a filled pie wedge over the view's full bounds in the transfer progress color, starting at
 * twelve o'clock and sweeping clockwise by the current progress.
 */
package com.braterix.www.sharefly.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.shandao.www.sharefly.activity.R;

public class TransferProgressView extends View {
	/**
	 * Minus 90 degrees points straight up in Canvas angles.
	 */
	private float startAngle = -90;
	private float progress;

	public TransferProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The value is a sweep angle in degrees, so 360 fills the circle; invalidate schedules a
	 * redraw with it.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.transfer_progress_color));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(false);
		RectF r = new RectF(0, 0, getWidth(), getHeight());

		canvas.drawArc(r, startAngle, progress, true, paint);
	}
}
