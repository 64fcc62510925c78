/*
 * Lets a list inside a scrolling parent size itself to its content. The parent's height spec is
 * logged, then replaced before the normal list measuring runs. The width spec is passed through
 * unchanged.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.jaltatia.cloudrouter.util.LogUtil;

/**
 * ListView whose measuring expands the height spec so that every row is shown, and logs the
 * incoming height spec's size and mode.
 */
public class ListViewForScrollView extends ListView {
    public ListViewForScrollView(Context paramContext) {
        super(paramContext);
    }

    public ListViewForScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public ListViewForScrollView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is the bit pattern of MeasureSpec.AT_MOST. 0x1FFFFFFF is a size that
        // fits in the spec's size bits and is large enough never to cap a real list. This spec is
        // passed as the height, not the width.
        int expandWidthSpec = View.MeasureSpec.makeMeasureSpec(0x1FFFFFFF, Integer.MIN_VALUE);
        LogUtil.debug("heightMeasureSpec:" + heightMeasureSpec + ",size:" + MeasureSpec.getSize(heightMeasureSpec) + ",mode:" + MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, expandWidthSpec);
    }
}
