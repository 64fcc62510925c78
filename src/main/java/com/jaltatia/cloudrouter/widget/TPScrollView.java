/*
 * ScrollView subclass whose constructors and measuring pass everything through to ScrollView.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TPScrollView extends ScrollView {
    public TPScrollView(Context context) {
        super(context);
    }

    public TPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightMeasureSpec) {
        View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE);
        super.onMeasure(widthSpec, heightMeasureSpec);
    }
}
