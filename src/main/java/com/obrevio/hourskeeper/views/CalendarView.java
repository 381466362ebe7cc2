/*
 * Draws a text cell and then paints a filled circle over it, dodger blue when marked selected and
 * transparent otherwise. setSelect stores the flag and invalidates the view, so the next draw pass
 * paints the matching color. Each constructor keeps the context for resource lookups and creates
 * the single Paint reused on every draw.
 */
package com.obrevio.hourskeeper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrevio.hourskeepernew.R;

public class CalendarView extends TextView {
    private Context context;
    private Paint paint;
    private Boolean isToday = false;
    private Boolean isSelected = false;

    public CalendarView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
    }


    /**
     * Passing null fails at draw time, because the Boolean is unboxed in the if test.
     */
    public void setSelect(Boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setAntiAlias(true);
        if (isSelected) {
            paint.reset();
            paint.setColor(context.getResources().getColor(R.color.dodgerblue));
        } else {
            paint.reset();
            paint.setColor(context.getResources().getColor(R.color.transparent));
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
        // The radius is half the shorter side, so a 40x30 cell gets a circle centred at (20,15)
        // with radius 15 that touches the top and bottom edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth() / 2, getHeight() / 2), paint);
    }

}
