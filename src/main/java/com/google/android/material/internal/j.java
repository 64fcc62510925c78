/*
 * An ImageButton that records the visibility set from outside, apart from internal changes made
 * through a(v, false).
 */
package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageButton;

@SuppressLint({"AppCompatCustomView"})
public class j extends ImageButton {
    // visibility last set through setVisibility
    private int b;

    // With userSet false the view changes, but b keeps the caller's last value; b is 0 until it is
    // first set.
    public final void a(int visibility, boolean userSet) {
        super.setVisibility(visibility);
        if (userSet) {
            this.b = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.b;
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        a(visibility, true);
    }

    protected j(Context context) {
        super(context);
    }
}
