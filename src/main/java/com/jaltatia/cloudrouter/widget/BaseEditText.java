/*
 * Edit text base that can show a clear icon at its right edge and empties its text when that area
 * is tapped. The constructor loads the icon and runs init, which sizes the icon and sets the
 * cursor and focus state. Subclasses call refreshClearIcon to show or hide the icon, and
 * onTouchEvent does the hit test. The class is declared as a focus listener but leaves
 * onFocusChange to concrete subclasses.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;

public abstract class BaseEditText extends EditText implements View.OnFocusChangeListener {

    private static final String TAG = BaseEditText.class.getSimpleName();
    protected Drawable clearIcon;
    /**
     * Set to false to keep the icon hidden and to turn off tap-to-clear.
     */
    protected boolean clearEnabled = true;

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        clearIcon = resources.getDrawable(R.drawable.selector_edit_text_clear_button);
        init(context, attrs);
    }

    public BaseEditText(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LogUtil.verboseWithTag(TAG, "init");
        clearIcon.setBounds(0, 0, ViewUtils.dpToPx(context, 40.0F), ViewUtils.dpToPx(context, 44.0F));
        setCursorVisible(true);
        // Places the cursor after any text the base constructor took from the layout attributes.
        setSelection(getText().length());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    protected void refreshClearIcon() {
        // The icon shows only when there is text, clearing is enabled and the view has focus;
        // otherwise all four compound drawables are removed.
        if ((length() < 1) || !clearEnabled || !hasFocus()) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearEnabled && clearIcon != null) {
            // Only a finger lift counts, and only while a right drawable is present, so a hidden
            // icon cannot be tapped.
            if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();
                Rect rect = new Rect();
                getLocalVisibleRect(rect);
                rect.right = getWidth() + 0;
                // The hit area is the right-most 40dp of the full width, with its top and bottom
                // taken from the visible rect.
                rect.left = rect.right - ViewUtils.dpToPx(getContext(), 40.0F);
                LogUtil.verboseWithTag(TAG, "!!! onTouchEvent # eventX = " + eventX + "; eventY = " + eventY
                        + "; rect(left, right, top, bottom) = (" + rect.left + ", " + rect.right + ", " + rect.top
                        + ", " + rect.bottom + ")" + "; width = " + getWidth());
                // A tap on the clear icon area empties the text
                if (rect.contains(eventX, eventY)) {
                    this.setText("");
                    this.requestFocus();
                    // Turning the event into a cancel keeps the base class from handling this lift
                    // as an ordinary tap after the text was cleared.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

}
