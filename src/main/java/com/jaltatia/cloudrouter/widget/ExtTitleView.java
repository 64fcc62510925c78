/*
 * Lays out a single-line title that ends with an ellipsis, followed by a fixed 12dp rename button,
 * with a 12dp gap between them. onMeasure and onLayout size these two children by hand, so the
 * title shrinks as much as needed to leave room for the gap and the button on the same line.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * 带修改按钮的标题控件 
 *
 */
public class ExtTitleView extends LinearLayout {
    private TextView titleView;
    private Button renameButton;
    /**
     * Horizontal gap in pixels between the end of the title and the button, set to 12dp.
     */
    private int buttonMargin;
    
    /**
     * Builds the same children as the attribute constructor, with no attributes.
     */
    public ExtTitleView(Context context) {
        this(context, null);
        
    }
    
    
    public ExtTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        renameButton = new Button(context);
        titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setTextColor(context.getResources().getColor(R.color.color_type_5));
        titleView.setTextSize(18);
        this.addView(titleView);
        
        // A 12dp square; onMeasure forces the same size again with EXACTLY specs.
        renameButton.setLayoutParams(new LayoutParams(AppUtil.dpToPx(12.0F), AppUtil.dpToPx(12.0F)));
        renameButton.setBackgroundResource(R.drawable.edit_notice_blue);
        buttonMargin = AppUtil.dpToPx(12.0F);
        this.addView(renameButton);
        
    }
    
    public Button getButton() {
        return renameButton;
    }
    
    public TextView getTextView() {
        return titleView;
    }
    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The title is clamped to the space left after the button and gap, e.g. 300px wide with a
        // 36px button and 36px gap gives at most 228px, and the button then spans x 264 to 300.
        int redViewWidth = renameButton.getMeasuredWidth();
        int redViewHeight = renameButton.getMeasuredHeight();
        
        int titleViewWdith = titleView.getMeasuredWidth();
        int titleViewHeight = titleView.getMeasuredHeight();
        
        if (titleViewWdith > (r - l - redViewWidth - buttonMargin)) {
            titleViewWdith = r - l - redViewWidth - buttonMargin;
        }
        
        // The title takes the full height; the button's top and bottom at (b - t ∓ height)/2
        // center it vertically.
        titleView.layout(0, 0, titleViewWdith, b - t);
        renameButton.layout(titleViewWdith + buttonMargin, (b - t - redViewHeight)/2, titleViewWdith + redViewWidth + buttonMargin, (b - t + redViewHeight)/2);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        renameButton.measure(MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(12.0F), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(12.0F), MeasureSpec.EXACTLY));
        // Measured first with the whole width as an upper bound to learn its natural width.
        titleView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        
        int redWidth = renameButton.getMeasuredWidth();
        int titleViewWdith = titleView.getMeasuredWidth();
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int titleViewHeight = titleView.getMeasuredHeight();
        
        // When too wide, it is measured again with the reduced width so the ellipsis takes effect
        // before layout.
        if (titleViewWdith > (selfWidth - redWidth - buttonMargin)) {
            titleView.measure(MeasureSpec.makeMeasureSpec(selfWidth - redWidth - buttonMargin, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        }
        
        // The view always takes the full spec width and the title's height from the first measure;
        // the button adds no height.
        this.setMeasuredDimension(selfWidth, titleViewHeight);
    }
    
    /**
     * 设置标题后面编辑按钮的点击事件对象 
     * @param listener
     */
    public void setRenameListener(View.OnClickListener listener) {
        renameButton.setOnClickListener(listener);
    }
    
    /**
     * 设置标题 
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

}
