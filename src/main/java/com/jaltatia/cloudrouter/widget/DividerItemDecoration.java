/*
 * Draws horizontal dividers for a RecyclerView. getItemOffsets reserves one divider height below
 * every item, and also above the item at layout position 0. onDraw paints into those gaps: under
 * each visible child it first fills the strip with the background color, then draws the divider
 * over it. As a result, an inset divider leaves the color showing in the inset part.
 */
package com.jaltatia.cloudrouter.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;
    private ColorDrawable background;
    private int inset;

    public DividerItemDecoration(Drawable divider, int inset, int color) {
        this.divider = divider;
        this.inset = inset;
        this.background = new ColorDrawable();
        this.background.setColor(color);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);

            background.setBounds(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom() + divider.getIntrinsicHeight());
            background.draw(c);
            // The first visible child also gets a full-width divider along its top edge.
            if(i == 0){
                divider.setBounds(view.getLeft(), view.getTop() - divider.getIntrinsicHeight(), view.getRight(), view.getTop());
                divider.draw(c);
            }
            // The first child's divider is inset from its own left edge unless it is the only
            // child. Middle children are inset from the parent's left padding, and the last child
            // gets a full-width divider. With inset 16 and three children, the first two dividers
            // start 16 px to the right of their reference edge, and the third spans the child's
            // full width.
            if (i == 0){
                divider.setBounds(view.getLeft() + (count == 1 ? 0 : inset), view.getBottom(), view.getRight(),
                        view.getBottom() + divider.getIntrinsicHeight());
            }
            else if(i == count-1){
                divider.setBounds(view.getLeft(), view.getBottom(), view.getRight(),
                        view.getBottom() + divider.getIntrinsicHeight());
            }
            else{
                divider.setBounds(parent.getPaddingLeft() + inset, view.getBottom(), view.getRight(),
                        view.getBottom() + divider.getIntrinsicHeight());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 gets a gap above and below it; every other item gets a gap only below.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.set(0, divider.getIntrinsicHeight(), 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());

        }
    }
}
