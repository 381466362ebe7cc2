/*
 * Draws a circular progress ring around a twelve-tick clock face. setProgress stores total and
 * spent time plus an overtime flag and invalidates the view. Each onDraw then paints the outer arc
 * for spent over total, then the thin inner circle, then white hour ticks across the inner
 * circle's stroke. Red tones mark overtime and blue tones the normal case. Stroke widths and radii
 * are fixed dp sizes converted to pixels once at construction, while the arc's bounds follow the
 * view's current size.
 */
package com.obrevio.hourskeeper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

public class ClockView extends View {
    private Context context;
    private Paint paint;
    private float sweepAngle = 0f;
    private int total_time;
    private int spent_time;
    private Boolean isOverTime = false;
    private float smallStrokeWidth;
    private float bigStrokeWidth;
    private float smallRadius;
    private float bigRadius;

    public ClockView(Context context) {
        super(context);
        this.context = context;
        bigStrokeWidth = Utils.dip2px(context, 10);
        smallStrokeWidth = Utils.dip2px(context, 6);
        bigRadius = Utils.dip2px(context, 46);
        smallRadius = Utils.dip2px(context, 43);
        paint = new Paint();
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bigStrokeWidth = Utils.dip2px(context, 10);
        smallStrokeWidth = Utils.dip2px(context, 6);
        bigRadius = Utils.dip2px(context, 46);
        smallRadius = Utils.dip2px(context, 43);
        paint = new Paint();
    }

    public void setProgress(int total_time, int spent_time, Boolean isOverTime) {
        this.total_time = total_time;
        this.spent_time = spent_time;
        this.isOverTime = isOverTime;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: the ticks are drawn last so they sit on top of the inner circle.
        DrawProgress(canvas);
        DrawClock(canvas);
        DrawClockScale(canvas);
    }


    private void DrawProgress(Canvas canvas) {
        paint.reset();
        // A zero or negative total draws a full ring instead of dividing by zero.
        if (total_time <= 0) {
            sweepAngle = 360;
        } else {
            // Integer math first truncates to a whole percent. Spent 45 of total 60 gives 4500 /
            // 60 = 75, then 0.75 * 360 = 270 degrees.
            sweepAngle = (float) (spent_time * 100 / total_time / 100.00 * 360);
        }

        if (isOverTime) {
            paint.setColor(context.getResources().getColor(R.color.my_red));
        } else {
            paint.setColor(context.getResources().getColor(R.color.my_blue));
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bigStrokeWidth);
        // Insetting the oval by half the stroke width keeps the thick stroke inside the view.
        // Starting at 270 degrees puts the arc's start at twelve o'clock, and it sweeps clockwise.
        canvas.drawArc(new RectF(bigStrokeWidth / 2, bigStrokeWidth / 2, getWidth() - bigStrokeWidth / 2, getHeight() - bigStrokeWidth / 2), 270, sweepAngle, false, paint);
        canvas.save();
    }

    private void DrawClock(Canvas canvas) {
        canvas.save();
        paint.reset();
        if (isOverTime) {
            paint.setColor(context.getResources().getColor(R.color.light_red));
        } else {
            paint.setColor(context.getResources().getColor(R.color.light_blue));
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(smallStrokeWidth);
        // The inner ring keeps a fixed radius whatever the view size, centred in the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, smallRadius, paint);
        canvas.restore();
    }

    private void DrawClockScale(Canvas canvas) {
        canvas.save();
        paint.reset();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStrokeWidth(Utils.dip2px(context, 2));
        int startX = (int) (getWidth() / 2);
        int stopX = (int) (getWidth() / 2);
        // startY and stopY sit half a small stroke below and above the inner circle's path, so
        // each tick spans the ring's thickness. For a view 200 px tall with smallRadius 86 and
        // smallStrokeWidth 12, startY = 100 - 86 + 6 = 20 and stopY = 100 - 86 - 6 = 8.
        int startY = (int) (getHeight() / 2 - smallRadius + smallStrokeWidth / 2);
        int stopY = (int) (getHeight() / 2 - smallRadius - smallStrokeWidth / 2);
        // Twelve hour ticks, rotating the canvas 30 degrees around the center each time
        for (int i = 0; i < 12; i++) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
            canvas.rotate(30, getWidth() / 2, getHeight() / 2);
        }
        // Restoring drops the twelve rotations and returns the canvas to the state saved at the
        // start of this method.
        canvas.restore();

    }

}
