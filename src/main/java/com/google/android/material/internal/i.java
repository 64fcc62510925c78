/*
 * Static view helpers: converting dp to pixels, summing the elevation of a view's ancestors,
 * mapping an int code to a PorterDuff mode, and focusing a view with the soft keyboard shown.
 */
package com.google.android.material.internal;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

public class i {
    public static float a(Context context, int dp) {
        // Unit 1 is COMPLEX_UNIT_DIP, so 8 dp at density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    // sums the elevation of all parent views
    public static float a(View view) {
        ViewParent parent = view.getParent();
        float f2 = 0.0f;
        // Stops at the first parent that is not a View. The view's own elevation is not counted.
        while (parent instanceof View) {
            f2 += ViewCompat.getElevation((View) parent);
            parent = parent.getParent();
        }
        return f2;
    }

    /**
     * Maps 3, 5, 9, 14, 15 and 16 to SRC_OVER, SRC_IN, SRC_ATOP, MULTIPLY, SCREEN and ADD. Any
     * other value, say 7, returns mode unchanged.
     */
    public static PorterDuff.Mode a(int value, PorterDuff.Mode mode) {
        if (value != 3) {
            if (value != 5) {
                if (value == 9) {
                    return PorterDuff.Mode.SRC_ATOP;
                }
                switch (value) {
                    case 14:
                        return PorterDuff.Mode.MULTIPLY;
                    case 15:
                        return PorterDuff.Mode.SCREEN;
                    case 16:
                        return PorterDuff.Mode.ADD;
                    default:
                        return mode;
                }
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    public static void b(View view) {
        view.requestFocus();
        // Posting runs showSoftInput on a later pass of the UI queue, after the focus request;
        // flag 1 is SHOW_IMPLICIT.
        view.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
            }
        });
    }
}
