/*
 * Shows a text with an optional image to its left, both configured from XML attributes read once
 * in the constructor.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;

/**
 * 有文字+图片的通用控件
 * 目前只有左文字+左图片
 */
public class TextImageViewItem extends LinearLayout{

    private TextView leftTextView;
    private ImageView leftImageView;

    public TextImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Attributes are read by position: 0 image, 1 image visibility, 2 text, 3 text colour and
        // 4 text size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.TextImageViewItem);
        try {
            // The image is hidden unless the attribute turns it on.
            setLeftImageVisible(typedArray.getBoolean(1, false));
            setLeftImageView(typedArray.getDrawable(0));
            setLeftText(typedArray.getString(2));
            // When no colour is given, the layout's own text colour stays.
            ColorStateList leftTextColor = typedArray.getColorStateList(3);
            if (leftTextColor != null) {
                setLeftTextColor(leftTextColor);
            }
            // The size is in pixels, falling back to the text_size_50pt dimension; it is applied
            // with COMPLEX_UNIT_PX so it is not scaled again.
            setLeftTextSize(typedArray.getDimension(4, context.getResources().getDimension(R.dimen.text_size_50pt)));
        } finally {
            // The finally block returns the TypedArray even if a setter throws.
            typedArray.recycle();
        }
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.text_image_view_item, this);
        leftTextView = findViewById(R.id.tv_text_image_view_item_left);
        leftImageView = findViewById(R.id.iv_text_image_icon_left);
    }

    public void setLeftImageView(Drawable drawable) {
        if (drawable != null) {
            // The drawable becomes the view's background rather than its image content; a null
            // drawable keeps the current one.
            leftImageView.setBackground(drawable);
        }
    }

    public void setLeftImageVisible(boolean visible) {
        leftImageView.setVisibility(visible ? View.VISIBLE: View.GONE);
    }

    public void setLeftText(String text) {
        leftTextView.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList colorStateList) {
        leftTextView.setTextColor(colorStateList);
    }

    /**
     * pxSize is taken as raw pixels.
     */
    public void setLeftTextSize(float pxSize) {
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
    }
}
