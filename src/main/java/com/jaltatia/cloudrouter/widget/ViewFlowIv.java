/*
 * Draws an image view scaled by a factor the caller sets, pivoting at the bottom centre so the
 * image stays anchored to its base.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaltatia.cloudrouter.util.LogUtil;

public class ViewFlowIv extends ImageView {

    private float sizeScale = 1;

    public ViewFlowIv(Context context) {
        super(context);
    }

    public ViewFlowIv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFlowIv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtil.debugWithTag(ViewFlowIv.class.getName(), "ViewFlowIv onDraw " + sizeScale);
        // Restoring to this count keeps the scale from leaking into later drawing on the canvas; a
        // 200x100 view scaled by 0.5 pivots at (100, 100).
        int id = canvas.save();
        // scale around the bottom centre
        canvas.scale(sizeScale, sizeScale, getMeasuredWidth() / 2, getMeasuredHeight());
        super.onDraw(canvas);
        canvas.restoreToCount(id);
    }

    public void setSizeScaled(float sizeScale){
        // Invalidating makes onDraw run again so the new factor shows.
        this.sizeScale = sizeScale;
        invalidate();
    }
}
