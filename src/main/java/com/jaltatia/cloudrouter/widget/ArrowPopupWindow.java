/*
 * Shows the given TextView as the popup's content and swaps that view's background between a
 * below-anchor and an above-anchor drawable so the arrow points the right way. The constructor
 * sets the below-anchor background, and each update compares isAboveAnchor with the stored flag.
 */
package com.jaltatia.cloudrouter.widget;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class ArrowPopupWindow extends PopupWindow {
    private final TextView anchorView;
    private boolean arrowAbove = false;
    private int normalBackground = 0;
    private int aboveBackground = 0;

    public ArrowPopupWindow(TextView anchor, int width, int height) {
        super(anchor, width, height);
        this.anchorView = anchor;

        anchor.setBackgroundResource(R.drawable.popup_inline_error);
    }

    public void setArrowAbove(boolean up) {
        arrowAbove = up;
        if (up) {
            aboveBackground = R.drawable.popup_inline_error_above;
        } else {
            normalBackground = R.drawable.popup_inline_error;
        }
        anchorView.setBackgroundResource(up ? aboveBackground : normalBackground);
    }

    @Override
    public void update(int x, int y, int w, int h, boolean force) {
        super.update(x, y, w, h, force);

        boolean isShowingAbove = isAboveAnchor();
        // setArrowAbove runs only when the side actually changes, so repeated updates on the same
        // side leave the background alone.
        if (isShowingAbove != arrowAbove) {
            setArrowAbove(isShowingAbove);
        }
    }
}
