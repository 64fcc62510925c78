/*
 * Settings-style row with an optional left icon, a left label, right text and a right button,
 * configured from XML attributes. The constructor reads the styled attributes by position. It
 * first chooses between two layouts and binds the views, then applies visibility, icon, colours,
 * texts and sizes through the same public setters that later code can call. Enabling or disabling
 * the row spreads to every descendant view.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;

public class DoubleTextImageViewItem extends RelativeLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    private Button rightButton;
    private ImageView leftImageView;

    public DoubleTextImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into StyleableAttrs.DoubleTextImageViewItem: 8 is the
        // layout choice, 7 icon visibility, 0 the icon, 1 and 4 the texts, 2 and 5 the colours,
        // and 3 and 6 the sizes.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.DoubleTextImageViewItem);

            try {
                // The layout flag must be read and the views bound before any setter below runs,
                // since each setter dereferences a bound view.
                boolean isSpecial = attributes.getBoolean(8, false);
                inflateAndBind(context, isSpecial);

                boolean isLeftImageVisible = attributes.getBoolean(7, false);

                setLeftImageVisible(isLeftImageVisible);

                Drawable leftImage = attributes.getDrawable(0);
                setLeftImageView(leftImage);

                ColorStateList leftTextColor = attributes.getColorStateList(2);
                // Colours are applied only when given, so the layout's own colours stay otherwise.
                // Texts are always set, so a missing text attribute replaces any layout text with
                // null, which shows as empty.
                if (leftTextColor != null) setLeftTextColor(leftTextColor);
                ColorStateList rightTextColor = attributes.getColorStateList(5);
                if (rightTextColor != null) setRightTextColor(rightTextColor);
                String leftText = attributes.getString(1);
                setLeftText(leftText);
                String rightText = attributes.getString(4);
                setRightText(rightText);
                // A missing size falls back to the text_size_50pt dimension, which is already in
                // pixels and so matches the pixel unit the size setters use.
                float leftTextSizePix = attributes.getDimension(3, context.getResources().getDimension(R.dimen.text_size_50pt));
                setLeftTextSize(leftTextSizePix);
                float rightTextSizePix = attributes.getDimension(6, context.getResources().getDimension(R.dimen.text_size_50pt));
                setRightTextSize(rightTextSizePix);

            } finally {
                // Recycling in finally releases the TypedArray even if inflation or a setter
                // throws.
                attributes.recycle();
            }
    }

    private void inflateAndBind(Context context, boolean isSpecial) {
        View.inflate(context, isSpecial ? R.layout.text_image_next_item_special : R.layout.text_image_next_item, this);

        leftImageView = (ImageView) findViewById(R.id.iv_double_text_icon_left);
        leftTextView = (TextView) findViewById(R.id.tv_double_text_image_view_item_left);
        rightTextView = (TextView) findViewById(R.id.tv_double_text_image_view_item_right);
        // Both layouts must define these four ids; any missing one leaves its field null.
        rightButton = (Button) findViewById(R.id.img_double_text_image_view_item_next);
    }

    /**
     * Walks the whole subtree depth first. v itself is changed only if its state differs, each
     * non-group child is set directly, and each group child recurses.
     */
    public void setViewsEnabled(View v, boolean enabled){
        if(v == null){
            return;
        }
        if(v.isEnabled() != enabled){
            v.setEnabled(enabled);
        }

        if(v instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) v;
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                View childView = viewGroup.getChildAt(i);
                if(childView instanceof ViewGroup){
                    this.setViewsEnabled(childView, enabled);
                }else{
                    childView.setEnabled(enabled);
                }
            }
        }
    }


    public Button getRightButton() {
        return rightButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // super.setEnabled has already updated this view, so the state check in setViewsEnabled
        // skips it. Without that skip, the walk would call back into this override.
        setViewsEnabled(this, enabled);
    }


    public void setLeftImageView(Drawable drawable) {
        if(drawable != null){
            // A null drawable is ignored, so the layout's image stays. The drawable is set as the
            // background, not as the image source.
            leftImageView.setBackground(drawable);
        }
    }

    public void setLeftImageVisible(boolean visible){
        leftImageView.setVisibility(visible ? VISIBLE : GONE);
    }





    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    /**
     * The value goes straight to TextView.setTextColor(int), so it must be a colour value, not a
     * resource id.
     */
    public void setLeftTextColor(int colorResourceId) {
        leftTextView.setTextColor(colorResourceId);
    }

    public void setLeftTextColor(ColorStateList colorResourceId) {
        leftTextView.setTextColor(colorResourceId);
    }

    public void setLeftTextSize(float leftTextSizePix) {
        // Sizes are in raw pixels and are not scaled by the user's font size setting.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSizePix);
    }

    public void setMaxWidthOfRightTextView(int maxWidth) {
        rightTextView.setMaxWidth(maxWidth);
    }

    /**
     * @param rightText  the String of Resource id
     */
    public void setRightText(int rightText) {
        rightTextView.setText(rightText);
    }

    /**
     * @param rightText  the String get from actual string
     */
    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    public void setRightTextColor(int colorResourceId) {
        rightTextView.setTextColor(colorResourceId);
    }

    public void setRightTextColor(ColorStateList colorResourceId) {
        rightTextView.setTextColor(colorResourceId);
    }

    public void setRightTextSize(float rightTextSizePix) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSizePix);
    }
}
