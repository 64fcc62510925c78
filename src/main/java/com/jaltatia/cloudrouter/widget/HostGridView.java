package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.widget.GridView;

/**
 * A page of the client grid: it is as tall as all its rows, so the page shows every client
 * without scrolling on its own.
 */
public class HostGridView extends GridView {

    public HostGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
