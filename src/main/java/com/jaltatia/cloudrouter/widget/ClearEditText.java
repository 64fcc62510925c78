/*
 * Edit text with a clear icon that replaces the left or right compound drawable while the field is
 * focused and not empty; a tap on that icon empties the field. The view is its own TextWatcher and
 * OnFocusChangeListener. Each callback first forwards to an optional outside listener, then
 * updates the icon through setClearIconVisible, which restores the drawables saved on its first
 * call whenever the icon is hidden. Typing while focused clears a shown error, and a shown error
 * keeps the icon visible after focus is lost.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.cloudrouter.R;

public class ClearEditText extends ErrorHintEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable clearIcon;
    private boolean hasFocus;
    private TextChangeListener textChangeListener;//给外界使用
    private FocusChangeListener focusChangeListener;//给外界使用
    /**
     * Any value other than 0 is treated as the right side by both onTouchEvent and
     * setClearIconVisible.
     */
    private int clearIconLocation = 2;//0代表左，2代表右
    protected Drawable[] originalDrawables = new Drawable[4];//左、上、右、下顺序
    /**
     * Set once by saveOriginalDrawables and never reset. Drawables that other code sets afterwards
     * are therefore not restored when the icon hides.
     */
    protected boolean drawablesSaved = false;

    public ClearEditText(Context paramContext) {
        this(paramContext, null);
    }

    public ClearEditText(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context paramContext, AttributeSet paramAttributeSet,
                         int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }


    private void init() {
        clearIcon = getResources().getDrawable(R.drawable.bg_clear_text);
        // 设置图标尺寸
        clearIcon.setBounds(0, 2, clearIcon.getIntrinsicWidth(),clearIcon.getIntrinsicHeight()+2);
        // 设置焦点改变监听
        setOnFocusChangeListener(this);
        // 设置文本改变监听
        addTextChangedListener(this);
        this.setCompoundDrawablePadding(10);

    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        //回调用户处理
        if (textChangeListener != null)
            textChangeListener.afterTextChanged(editable);
        // 只有一个焦点，才能处理文本变化
        if (hasFocus) {
            setClearIconVisible(editable.length() > 0);
        }
    }

    public void disableSelectionActions() {
        setLongClickable(false);  // 防止弹出复制剪切等action
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or paste bar appears.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1,
                                  int paramInt2, int paramInt3) {
        //回调用户处理
        if (textChangeListener != null)
            textChangeListener.beforeTextChanged(paramCharSequence, paramInt1, paramInt2, paramInt3);
        // The focus check means errors on a field that is not focused survive programmatic text
        // changes.
        if (hasFocus && this.getError() != null) {//错误提示的时候才处理
            this.setError(null);
        }
    }

    protected void saveOriginalDrawables() {
        // Keeps the current left, top, right and bottom drawables as the state to return to when
        // the icon is hidden.
        originalDrawables = getCompoundDrawables();
        drawablesSaved = true;
    }

    public void onFocusChange(View paramView, boolean paramBoolean) {
        this.hasFocus = paramBoolean;

        //回调用户处理
        if (focusChangeListener != null)
            focusChangeListener.onFocusChange(paramView, paramBoolean);

        if (this.hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
           if (this.getError() == null) {//没有错误提示的时候才处理
               setClearIconVisible(false);
           }
        }
        // The text colour is reset to black_80 on every focus change, whether focus is gained or
        // lost, before the superclass handles the change.
        this.setTextColor(getResources().getColor(R.color.black_80));
        super.onFocusChange(paramView, paramBoolean);
    }

    public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
                              int paramInt2, int paramInt3) {
        //回调用户处理
        if (textChangeListener != null)
            textChangeListener.onTextChanged(paramCharSequence, paramInt1, paramInt2, paramInt3);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // getWidth()得到的是整个控件的大小，不只是文字区域，当drawableRight紧靠控件右侧的时候
        // 可以使用getTotalPaddingRight()（为右内边距）来得到比较精确的位置，及点击drawableRight的响应区域
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
            if (clearIconLocation == 0) {
                if (this.getCompoundDrawables()[0] != null) {
                    // Left hit zone runs from the left padding to 10px past the end of the
                    // drawable area.
                    boolean isClean = ((event.getX() < getTotalPaddingLeft() + 10)
                            && (event.getX() > getPaddingLeft()));
                    if (isClean && hasFocus)
                        setText("");
                }
            } else {
                if (this.getCompoundDrawables()[2] != null) {
                    // Right hit zone runs from the start of the drawable area to 10px into the
                    // right padding. For example, width 300, padding 12, a 40px icon and drawable
                    // padding 10 give a total right padding of 62, so any x between 238 and 298
                    // clears the field.
                    boolean isClean = ((event.getX() > getWidth()
                            - getTotalPaddingRight())
                            && (event.getX() < (getWidth() - getPaddingRight() + 10)));

                    // A tap on the icon while the field is unfocused does nothing. The event still
                    // reaches the superclass in every case, so it also gets its normal handling.
                    if (isClean && hasFocus) {
                        this.setText("");
                    }
                }
            }
        }
        return super.onTouchEvent(event);

    }

    protected void setClearIconVisible(boolean visible) {
        if (!drawablesSaved) { //首次使用时保存原有图标
            saveOriginalDrawables();
        }
        if (clearIconLocation == 0) {
            // Only the chosen side changes; the other three drawables are read back as they are
            // now.
            setCompoundDrawables(visible ? clearIcon : originalDrawables[0], this.getCompoundDrawables()[1],
                    this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
        } else {
            Drawable rightDraw = visible ? clearIcon : originalDrawables[2];
            setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1],
                    rightDraw, this.getCompoundDrawables()[3]);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    	// Disabling clears the hint, and enabling again does not restore it.
    	if(!enabled){
    		super.setHint("");
    	}
    }


    /**
     * 按类型设置输入框的最大输入长度：
     * 0，4
     * 1，63
     * 2，64
     * 3，24
     * 其他，0
     */
	public void setMaxInputLength(int whichLengthLimit) {
        int length = 0;
        switch (whichLengthLimit) {
            case 0:
                break;
            case 1:
                length = 63;
                break;
            case 2:
                length = 64;
                break;
            case 3:
                length = 24;
                break;
        }
        // In the switch, case 0 leaves length at 0, and it is set to 4 here. An unlisted type
        // keeps 0, and a LengthFilter of 0 rejects every typed character.
        if(whichLengthLimit == 0) {
        	length = 4;
        } 
        InputFilter[] filters = {new InputFilter.LengthFilter(
            length)};
        setFilters(filters);
    }
    
    public void setFocusChanger(FocusChangeListener cb) {
        focusChangeListener = cb;
    }


    /**
     * Hides the text as a password.
     */
    public void setPasswordMode() {
        // Combines the text class with the password variation. The transformation method also
        // masks characters already in the field, not just new ones.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setLocationOfClear(int location) {
        clearIconLocation = location;
    }

    public void setTextChanger(TextChangeListener cb) {
        textChangeListener = cb;
    }

    public interface TextChangeListener {
        void beforeTextChanged(CharSequence paramCharSequence,
                               int paramInt1, int paramInt2, int paramInt3);

        void onTextChanged(CharSequence paramCharSequence, int paramInt1,
                           int paramInt2, int paramInt3);

        void afterTextChanged(Editable editable);
    }

    public interface FocusChangeListener {
        void onFocusChange(View paramView, boolean paramBoolean);
    }


}
