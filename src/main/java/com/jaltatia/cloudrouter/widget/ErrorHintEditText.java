/*
 * Edit text that shows a validation error as an arrow popup near its right edge, plus an error
 * icon shown while the field lacks focus. A setError call stores the message and icon and, when
 * the message is non-null, shows the popup at once. Focus changes, the first edit and layout
 * passes then hide the popup, re-show it or swap the icon. The text and focus callbacks run only
 * when the instance is added as its own text watcher and focus listener. sizePopup, getPopupX and
 * getPopupY compute the placement before each show.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class ErrorHintEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private ArrowPopupWindow errorPopup;
    /**
     * Mirrors the last state passed to onFocusChange; nothing else updates it.
     */
    private boolean focused;
    private String errorMsg;
    private Runnable showErrorRunnable;
    private String popupMsg;
    private Drawable errorIcon;
    private Drawable defaultErrorIcon;
    private int bottomLimit;
    private boolean alwaysShow = false;
    /**
     * True while a non-null error awaits display; a null message or the first edit after the popup
     * appeared sets it false.
     */
    private boolean errorVisible = false;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructed the
     * view.
     */
    private Handler uiHandler;

    public ErrorHintEditText(Context context) {
        this(context, null);
    }

    public ErrorHintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ErrorHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Posted after a delay from onLayout; it checks focus and error state again at run time
        // because they may have changed during the wait.
        showErrorRunnable = new Runnable() {
            @Override
            public void run() {
                if (focused && errorVisible && ErrorHintEditText.this.errorMsg != null) {
                    showPopup(ErrorHintEditText.this.errorMsg);
                    ErrorHintEditText.this.invalidate();
                }
            }
        };
        uiHandler = new Handler();
        // The error popup is shown on focus only while the field lies above the screen's bottom.
        bottomLimit = getResources().getDisplayMetrics().heightPixels;
    }

    private void sizePopup(PopupWindow pw, CharSequence text, TextView tv) {
        int padding = tv.getPaddingLeft() + tv.getPaddingRight();
        int padding2 = tv.getPaddingTop() + tv.getPaddingBottom();
        int width = this.getResources().getDimensionPixelSize(R.dimen.textview_error_popup_default_width);
        StaticLayout layout = new StaticLayout(
                text,
                tv.getPaint(),
                width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                true);

        float max = 0;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            max = Math.max(max, layout.getLineWidth(i));
        }

        pw.setWidth((int) Math.ceil(max) + 5 + padding);
        pw.setHeight(layout.getHeight() + padding2);
    }

    private int getPopupX() {
        float scale = this.getResources().getDisplayMetrics().density;
        Drawable[] compoundDrawables = this.getCompoundDrawables();
        // This reads the placement from the previous show, since getPopupX is evaluated before
        // showAsDropDown updates isAboveAnchor.
        int dx = errorPopup.isAboveAnchor() ? 25 : 16;
        // By precedence only the drawable width is halved: the popup's right edge sits at the view
        // width minus right padding and half the right drawable, then shifted right by 25dp or
        // 16dp.
        return (this.getWidth() - errorPopup.getWidth() - this.getPaddingRight() - (compoundDrawables[2] != null ? compoundDrawables[2].getIntrinsicWidth() : 0) / 2 + (int) (dx * scale + 0.5F));
    }

    private int getPopupY() {
        float scale = this.getResources().getDisplayMetrics().density;
        int paddingTop = this.getCompoundPaddingTop();
        int paddingBottom = this.getCompoundPaddingBottom();
        Drawable[] compoundDrawables = this.getCompoundDrawables();
        // Top of the right drawable when centred in the padded height. For height 100, top and
        // bottom padding 10 and a 40-pixel icon: 10 + (100 - 10 - 10 - 40) / 2 = 30.
        int drawableHeight = paddingTop + (this.getBottom() - this.getTop() - paddingBottom - paddingTop - (compoundDrawables[2] != null ? compoundDrawables[2].getIntrinsicHeight() : 0)) / 2;
        // showAsDropDown measures from the view's bottom, so adding the icon height and
        // subtracting the view height lands just under the icon; continuing at density 2, 30 + 40
        // - 100 + 4 = -26, which is 4 pixels below the icon's bottom.
        drawableHeight += (compoundDrawables[2] != null ? compoundDrawables[2].getIntrinsicHeight() : 0) - this.getHeight() + (int) (2.0F * scale + 0.5F);
        return drawableHeight;
    }

    public ErrorHintEditText setErrorText(String string) {
        if (defaultErrorIcon == null) {
            defaultErrorIcon = this.getResources().getDrawable(R.drawable.icon_edit_error);
            Drawable d = defaultErrorIcon;
            // The default icon is loaded once and drawn 2 pixels lower than its natural bounds.
            d.setBounds(0, 2, d.getIntrinsicWidth(), defaultErrorIcon.getIntrinsicHeight() + 2);
        }
        return setErrorTextWithIcon(string, defaultErrorIcon);
    }

    /**
     * A null message hides the popup and the shown icon but keeps errorIcon. A non-null message
     * replaces the icon, even with null.
     */
    public ErrorHintEditText setErrorTextWithIcon(String string, Drawable icon) {
        this.errorMsg = string;
        if (errorMsg == null) {
            errorVisible = false;
            if (errorPopup != null && errorPopup.isShowing()) {
                errorPopup.dismiss();
            }
            if (errorIcon != null && getCompoundDrawables()[2] == errorIcon) {
                this.setCompoundDrawables(
                        getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            }
        } else {
            errorVisible = true;
            // The icon is only stored here; onFocusChange puts it on the right side once focus is
            // lost.
            errorIcon = icon;
        }
        return this;
    }

    public ErrorHintEditText setErrorTextWithoutIcon(String string) {
        return this.setErrorTextWithIcon(string, null);
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public String getPopupMsg() {
        return this.popupMsg;
    }

    public void refreshError() {
        // Shows the popup whenever a message exists, whether or not the view has focus.
        if (this.errorMsg != null) {
            this.showPopup(this.errorMsg);
        }
    }

    public void showPopup(CharSequence msg) {
        if (errorPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            TextView v = (TextView) inflater.inflate(R.layout.textview_hint, null);
            float scale = this.getResources().getDisplayMetrics().density;
            // The 200dp by 50dp size is only a starting value; sizePopup resets it before every
            // show.
            errorPopup = new ArrowPopupWindow(v, (int) (200.0F * scale + 0.5F), (int) (50.0F * scale + 0.5F));
            // A non-focusable popup leaves typing with the edit text while it is visible.
            errorPopup.setFocusable(false);
            errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }

        TextView tv = (TextView) errorPopup.getContentView();
        sizePopup(errorPopup, msg, tv);
        tv.setText(msg);
        errorPopup.showAsDropDown(this, getPopupX(), getPopupY());
        // Set after showing, once isAboveAnchor reflects the new placement.
        errorPopup.setArrowAbove(errorPopup.isAboveAnchor());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an edit made while the popup is visible clears the error; errorMsg is kept, so
        // getErrorMsg still returns it and refreshError can show it again.
        if (errorVisible && errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
            // The right drawable is removed only if it is still the error icon, leaving any other
            // drawable in place.
            if (getCompoundDrawables()[2] == errorIcon) {
                this.setCompoundDrawables(
                        getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            }

            errorVisible = false;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (!hasFocus && errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }

        // With no icon, as after setErrorTextWithoutIcon, this clears the right drawable.
        if (!hasFocus && errorVisible) {
            this.setCompoundDrawables(
                    getCompoundDrawables()[0], getCompoundDrawables()[1], errorIcon, getCompoundDrawables()[3]);
        }

        if (hasFocus && errorVisible && this.errorMsg != null) {
            int[] location = new int[]{0, 0};
            this.getLocationInWindow(location);
            // Shows the popup only if the whole field lies above the screen bottom; on a
            // 1920-pixel screen a 100-pixel field must start above y = 1820 in the window.
            if (location[1] < bottomLimit - this.getHeight()) {
                showPopup(errorMsg);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (focused && errorVisible && this.errorMsg != null) {
            // With alwaysShow the popup stays up through the delay; otherwise it is hidden until
            // the delayed re-show.
            if (this.errorPopup != null && this.errorPopup.isShowing() && !alwaysShow) {
                this.errorPopup.dismiss();
            }

            // Re-show the error popup once the layout has settled
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each qualifying layout pass starts its own thread, and each one posts a
                        // single re-show after 300 ms.
                        Thread.sleep(300L);
                    } catch (InterruptedException err) {
                        err.printStackTrace();
                    }

                    uiHandler.post(showErrorRunnable);
                }
            }).start();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * When true, onLayout leaves a showing popup in place instead of hiding it before the delayed
     * re-show.
     */
    public void setAlwayShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public void setErrorWithoudIcon(CharSequence error) {
        setErrorTextWithoutIcon(error != null ? error.toString() : null).refreshError();
    }

    @Override
    public void setError(CharSequence error) {
        // Takes the place of TextView's own error display: the message goes to the popup with the
        // default icon, and a null error hides both.
        setErrorText(error != null ? error.toString() : null).refreshError();
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // The given icon takes the place of the default one and appears on the right once focus
        // leaves.
        setErrorTextWithIcon(error != null ? error.toString() : null, icon).refreshError();
    }
}
