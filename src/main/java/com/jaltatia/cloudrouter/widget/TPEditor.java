package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jaltatia.cloudrouter.validator.BooleanValidator;
import com.jaltatia.cloudrouter.validator.DhcpdIpValidator;

public final class TPEditor extends ClearEditText {
    private BooleanValidator validator;
    private DhcpdIpValidator poolValidator;
    private String poolKey;
    private boolean allowEmpty;
    private int errorMessageId;

    public TPEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TPEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TPEditor(Context context) {
        super(context);
        init();
    }

    /**
     * On every focus change, gained or lost, the vertical gravity bits are kept (112 is
     * Gravity.VERTICAL_GRAVITY_MASK) and horizontal gravity is forced to LEFT (3).
     */
    private void init() {
        setLocationOfClear(2);
        setFocusChanger(new FocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                TPEditor.this.setGravity((TPEditor.this.getGravity() & 112) | 3);
                // Leaving the field checks it, so an invalid value shows its message at once.
                if (!z) {
                    isValid();
                }
            }
        });
    }

    public void setOnInputInvalid(InvalidInputListener listener) {
    }

    public void setValidator(boolean allowEmpty, BooleanValidator validator) {
        setValidator(0, allowEmpty, validator);
    }

    /**
     * errorMessageId is shown as the field's error when the value is refused; 0 shows none.
     */
    public void setValidator(int errorMessageId, boolean allowEmpty, BooleanValidator validator) {
        this.errorMessageId = errorMessageId;
        this.allowEmpty = allowEmpty;
        this.validator = validator;
        this.poolValidator = null;
    }

    /**
     * Checks an address of the DHCP pool: the pool start when isStart is set, else the pool end.
     */
    public void setIpPoolValidator(boolean isStart, boolean allowEmpty, DhcpdIpValidator validator) {
        this.errorMessageId = 0;
        this.allowEmpty = allowEmpty;
        this.validator = null;
        this.poolValidator = validator;
        this.poolKey = isStart ? "pool_start" : "pool_end";
    }

    /**
     * True when no validator is set. A refused value shows the message given to setValidator.
     */
    public boolean isValid() {
        String input = getText().toString();
        boolean valid;
        if (poolValidator != null) {
            valid = poolValidator.validate(input, allowEmpty, poolKey) == 0;
        } else if (validator != null) {
            valid = validator.validate(input, allowEmpty);
        } else {
            return true;
        }
        if (!valid && errorMessageId != 0) {
            setErrorText(getContext().getString(errorMessageId));
        }
        return valid;
    }

    public interface InvalidInputListener {
    }
}
