// Stand-in for the ViewPager page indicator library (not on Maven Central): a view that follows a pager, called members only.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }
}
