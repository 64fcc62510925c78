/*
 * Shows a left and a right text view in this container and styles both from XML attributes when it
 * is built. The constructor reads each side's text, colour, gravity and size from a typed array
 * and passes them through the public setters. Callers can use the same setters later to restyle
 * either side. Only the right side's text and view can be read back.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;

public class TextViewItem extends LinearLayout {
    private TextView leftTextView;
    private TextView rightTextView;

    public TextViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attribute block, because every setter dereferences the two child
        // views found here.
        initViews(context);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TextViewItem);
        try {
            // Indices 0 to 3 hold the left side's text, colour, gravity and size, and 4 to 7 hold
            // the same for the right; a text attribute that is not set gives null.
            setLeftText(a.getString(0));
            setRightText(a.getString(4));
            setLeftTextColor(a.getColor(1, getResources().getColor(R.color.dark_gray)));
            setRightTextColor(a.getColor(5, getResources().getColor(R.color.dark_gray)));
            setLeftTextGravity(a.getInt(2, Gravity.LEFT));
            setRightTextGravity(a.getInt(6, Gravity.RIGHT));
            setLeftTextSize(a.getDimension(3, context.getResources().getDimension(R.dimen.text_size_50pt)));
            setRightTextSize(a.getDimension(7, context.getResources().getDimension(R.dimen.text_size_50pt)));
        } finally {
            // Done in finally so the typed array is released even if a setter throws.
            a.recycle();
        }
    }

    private void initViews(Context context){
        inflate(context, R.layout.text_view_item, this);
        leftTextView = (TextView) findViewById(R.id.tv_text_view_item_left);
        rightTextView = (TextView) findViewById(R.id.tv_text_view_item_right);
    }

    public String getRightText(){
        return rightTextView.getText().toString();
    }

    public TextView getRightTextView(){
        return rightTextView;
    }

    public void setLeftText(String text){
        leftTextView.setText(text);
    }

    public void setLeftTextColor(int color){
        leftTextView.setTextColor(color);
    }

    public void setLeftTextGravity(int gravity){
        leftTextView.setGravity(gravity);
    }

    /**
     * The size is applied as raw pixels, which matches getDimension, since that call has already
     * converted the resource to pixels.
     */
    public void setLeftTextSize(float size){
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setRightText(String text){
        rightTextView.setText(text);
    }

    public void setRightTextColor(int color){
        rightTextView.setTextColor(color);
    }

    public void setRightTextGravity(int gravity){
        rightTextView.setGravity(gravity);
    }

    public void setRightTextSize(float size){
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
