/*
 * Inflates empty_view into itself and gives callers its icon and text views so they can set the
 * empty-state image and message.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class NoticeView extends LinearLayout {
    
    private ImageView emptyImageView;
    private TextView emptyTextView;

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Clickable, so touches on the notice are consumed and do not reach views beneath it.
        setClickable(true);
        // Passing this as the root attaches the inflated children here, which lets the
        // findViewById calls below find them.
        View.inflate(context, R.layout.empty_view, this);
        emptyImageView = (ImageView)findViewById(R.id.iv_empty_view);
        emptyTextView = (TextView)findViewById(R.id.tv_empty_view_empty_txt);
    }
    
    /**
     * 获取图标ImageView
     */
    public ImageView getImageView() {
        return emptyImageView;
    }
    
    /**
     * 获取文本TextView
     */
    public TextView getTxtTextView() {
        return emptyTextView;
    }

}
