/*
 * Draws a vertical timeline behind the rows, placed at the left padding plus half the width of the
 * log_date_img drawable. The line runs from the top padding to the middle of the last visible
 * row's log_time view. It runs on to the bottom of the content area when more rows follow or the
 * end would pass the bottom. The line is drawn before super.onDraw, so rows paint over it.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.jaltatia.cloudrouter.R;

public class LineListView extends ListView{
    private Context context;
    /**
     * The starting value is replaced on every draw.
     */
    private int dividerOffset = 28;
    public LineListView(Context context) {
        super(context);
        this.context = context;
    }

    public LineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();

        // Recomputed on each draw from the drawable's intrinsic width, e.g. a 40px image gives 20.
        dividerOffset = context.getResources().getDrawable(R.drawable.log_date_img).getIntrinsicWidth()/2;

        final Paint mDividerPaint = new Paint();
        mDividerPaint.setColor(getResources().getColor(R.color.router_log_line));

        if (this.getChildCount() != 0) {

            int listHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
            int lastChildTop = this.getChildAt(this.getChildCount()-1).getTop();
            // The end starts at the last child's top, plus half its log_time height, or plus
            // dividerOffset when that row has no log_time view.
            int divHeight = lastChildTop;
            
            View view = this.getChildAt(this.getChildCount()-1).findViewById(R.id.log_time);
            if(view == null) {
                divHeight += dividerOffset;
            } else {
                divHeight += view.getMeasuredHeight()/2;
            }
            
            // Clamped to the bottom of the content area, and pulled to it as well whenever the
            // adapter has rows after the last visible one.
            if (divHeight - getPaddingTop() > listHeight) {
                divHeight = listHeight + getPaddingTop();
            } else if (getLastVisiblePosition() < getAdapter().getCount() - 1){
            	divHeight = listHeight + getPaddingTop();
            }

            canvas.drawLine(getPaddingLeft()+dividerOffset, getPaddingTop(), getPaddingLeft()+dividerOffset,
                    divHeight, mDividerPaint);
        }

        canvas.restoreToCount(saveCount);

        super.onDraw(canvas);
    }
}
