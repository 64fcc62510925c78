package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class TPEditor extends ClearEditText {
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
            }
        });
    }

    public void setOnInputInvalid(InvalidInputListener listener) {
    }

    public interface InvalidInputListener {
    }
}
