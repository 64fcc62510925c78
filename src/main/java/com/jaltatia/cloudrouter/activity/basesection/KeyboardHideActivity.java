/*
 * Activity base that hides the soft keyboard when a finger goes down outside the currently focused
 * view, then passes the touch on as usual. Only ACTION_DOWN is checked, so each tap tries to hide
 * the keyboard once.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltatia.cloudrouter.util.ViewUtils;

public class KeyboardHideActivity extends Activity {

    public KeyboardHideActivity() {
        super();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (ViewUtils.isTouchOutside(v, ev)) {
                ViewUtils.hideKeyboard(v.getWindowToken(),imm);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
