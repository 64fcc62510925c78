/*
 * Auto-complete text field that shows a clear button as its right compound drawable while it is
 * focused and holds text, and that empties the field when its right end is tapped. Both a text
 * watcher and focus changes route to updateClearButton, which adds or removes the drawable.
 * onTouchEvent tests the tap against a fixed-width strip at the right edge, not against the
 * drawable's own bounds.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;

public class ClearAutoCompleteText extends AutoCompleteTextView {

    private static final String TAG = ClearAutoCompleteText.class.getSimpleName();
    private Drawable clearDrawable;
    private boolean clearButtonEnabled = true;

    public ClearAutoCompleteText(Context context) {
        super(context);
        // The drawable is loaded before init, because init sets its bounds and would fail on null.
        clearDrawable = context.getResources().getDrawable(
                R.drawable.selector_edit_text_clear_button);
        init(context, null);
    }

    public ClearAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = context.getResources().getDrawable(
                R.drawable.selector_edit_text_clear_button);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LogUtil.verboseWithTag(TAG, "init");
        clearDrawable.setBounds(0, 0, 40, 44);
        setCursorVisible(true);
        // Puts the cursor after any text already applied from XML attributes by the superclass
        // constructor.
        setSelection(getText().length());
        setFocusable(true);
        setFocusableInTouchMode(true);
        addTextChangedListener(new ClearTextWatcher());
    }

    /**
     * 更新显示或隐藏清除按钮
     */
    private void updateClearButton() {
        // With empty text or the button turned off, all four compound drawables are cleared. This
        // also removes any left, top or bottom drawable, and the same happens when the clear
        // button is shown.
        if (length() >= 1 && clearButtonEnabled) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up of a gesture is examined; down and move events go straight to the
        // superclass.
        if (clearButtonEnabled && clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawableRight = null;

            if (getCompoundDrawables() != null) {
                drawableRight = getCompoundDrawables()[2];
            }
            //如果右边没有图片，不再处理
            if (drawableRight == null)
                return super.onTouchEvent(event);

            //计算图片范围（结果所在区域）
            int x=(int)event.getX();
            int y=(int)event.getY();
            Rect rect=new Rect();
            getLocalVisibleRect(rect);
            // The hit strip spans the visible height and the rightmost 40dp of the width. For
            // example, a 600px-wide view at density 2 gives left = 520, so a tap at x = 550 clears
            // the text.
            rect.right=getWidth();
            rect.left=rect.right-ViewUtils.dpToPx(getContext(),40.0F);
            //如果触摸事件在图片范围内，清空数据
            if(rect.contains(x,y)) {
                setText("");
                requestFocus();
                // The event is turned into a cancel before it is passed on, so the superclass does
                // not also handle it as an ordinary tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus does not hide the button; it stays as it was until focus returns or the
        // text changes.
        if (focused) {
            updateClearButton();
        }
    }

    private class ClearTextWatcher implements TextWatcher {
        private boolean changed = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!changed) {
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.verboseWithTag(TAG, "afterTextChanged s=" + s);
            // Text set while the field is unfocused, e.g. from code, leaves the button unchanged
            // until the field gains focus.
            if (hasFocus()) {
                updateClearButton();
            }

            int len = s.length();
        }
    }
}
