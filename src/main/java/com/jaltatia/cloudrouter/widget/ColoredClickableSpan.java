/*
 * Makes a stretch of text clickable, passing each click to the listener from the constructor and
 * drawing the text in the main color with no underline.
 */
package com.jaltatia.cloudrouter.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;

public class ColoredClickableSpan extends ClickableSpan implements View.OnClickListener{

    private View.OnClickListener _listener;
    public ColoredClickableSpan(View.OnClickListener listener) {
        this._listener = listener;
    }

    @Override
    public void onClick(View v) {
        _listener.onClick(v);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Runs whenever the span is drawn, replacing the default link color and underline.
        tp.setColor(CommonUtils.getColor3(R.color.main_color));
        tp.setUnderlineText(false);
    }
}
