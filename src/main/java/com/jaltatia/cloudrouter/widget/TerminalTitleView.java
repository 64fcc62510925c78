/*
 * Lays out a single-line title followed by an optional host label in one row, and narrows the
 * title so the label stays in view. onMeasure sizes both children against the offered width and
 * measures the title again, narrower, when the visible label would not fit. onLayout puts the
 * title at the left and the label right after it, with the same width cap.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class TerminalTitleView extends LinearLayout{

    private TextView titleView;
    private TextView hostView;

    public TerminalTitleView(Context context) {
        super(context);
    }

    public TerminalTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        titleView = new TextView(context);
        hostView = new TextView(context);

        titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setTextColor(context.getResources().getColor(R.color.color_type_5));
        titleView.setTextSize(18);
        addView(titleView);

        hostView.setText("(本机)");
        hostView.setSingleLine(true);
        hostView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The label stays hidden until setHostVisibility is called; while GONE it takes no width
        // in onMeasure or onLayout.
        hostView.setVisibility(GONE);
        hostView.setTextColor(context.getResources().getColor(R.color.color_type_5));
        hostView.setTextSize(18);
        addView(hostView);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a row 300 wide with an 80-wide label caps a 260-wide title at 220, and the
        // label is placed from 220 to 300.
        int HostViewWidth = hostView.getMeasuredWidth();
        int HostViewHeight = hostView.getMeasuredHeight();
        int titleViewWidth = titleView.getMeasuredWidth();
        int titleViewHeight = titleView.getMeasuredHeight();

        if (hostView.getVisibility() == GONE) {
            HostViewWidth = 0;
        }

        if (titleViewWidth > (r - l - HostViewWidth)) {
            titleViewWidth = (r - l - HostViewWidth);
        }

        // Children span the full row height and are placed from x 0 relative to this view.
        titleView.layout(0, 0, titleViewWidth, b - t);
        if (hostView.getVisibility() != GONE) {
            hostView.layout(titleViewWidth, 0, titleViewWidth + HostViewWidth, b - t);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are first measured with the full offered width as an upper bound.
        hostView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.AT_MOST));
        titleView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.AT_MOST));

        int HostViewWidth = hostView.getMeasuredWidth();

        int titleViewWidth = titleView.getMeasuredWidth();
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The row height comes from the host label even when it is GONE, since it was still
        // measured above.
        int height = hostView.getMeasuredHeight();

        if (hostView.getVisibility() != GONE) {
            if (titleViewWidth > width - HostViewWidth) {
                titleView.measure(MeasureSpec.makeMeasureSpec(width - HostViewWidth,MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.AT_MOST));
            }
        }
        // The view always claims the full width it is offered.
        setMeasuredDimension(width, height);
    }

    public void setHostVisibility(int visibility) {
        hostView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
