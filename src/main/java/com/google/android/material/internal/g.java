/*
 * Measures text with an anti-aliased TextPaint and caches the width until it is marked stale.
 * Setting a text appearance applies it to the paint in two calls, with the delegate's drawable
 * state copied in between, then marks the width stale and notifies the weakly held delegate. When
 * the appearance calls back through b, b marks the width stale and calls the delegate's a().
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public class g {
    // text appearance currently applied to the paint
    private c.d.a.a.x.d_2 f;
    // cached width of the last measured text
    private float c;
    private final TextPaint a = new TextPaint(1);
    /**
     * The Typeface callback returns early when z is true, which leaves the cached width in place.
     */
    private final c.d.a.a.x.f_2 b = new c.d.a.a.x.f_2() {
        @Override // c.d.a.a.x.f_2
        public void a(int i) {
            g.this.d = true;
            b_2 delegate = g.this.e.get();
            if (delegate != null) {
                delegate.a();
            }
        }

        @Override // c.d.a.a.x.f_2
        public void a(Typeface typeface, boolean z) {
            if (z) {
                return;
            }
            g.this.d = true;
            b_2 delegate = g.this.e.get();
            if (delegate != null) {
                delegate.a();
            }
        }
    };
    // whether the cached width has to be measured again
    private boolean d = true;
    private WeakReference<b_2> e = new WeakReference<>(null);

    public interface b_2 {
        int[] getState();

        void a();

        boolean onStateChange(int[] state);
    }

    public g(b_2 delegate) {
        a(delegate);
    }

    private float a(CharSequence text) {
        if (text == null) {
            return 0.0f;
        }
        return this.a.measureText(text, 0, text.length());
    }

    /**
     * d starts true, so the first call measures. Later calls return the cached width, whatever the
     * text, until d is set again. A null text caches 0.
     */
    public float a(String text) {
        if (!this.d) {
            return this.c;
        }
        this.c = a((CharSequence) text);
        this.d = false;
        return this.c;
    }

    public c.d.a.a.x.d_2 a() {
        return this.f;
    }

    public void a(Context context) {
        // f must be set first; with a null f this throws NullPointerException.
        this.f.b(context, this.a, this.b);
    }

    public void a(c.d.a.a.x.d_2 textAppearance, Context context) {
        // The appearance is compared by reference, so passing the current one again does nothing.
        // Passing null clears f and leaves the paint as it is, but still notifies the delegate.
        if (this.f != textAppearance) {
            this.f = textAppearance;
            if (textAppearance != null) {
                textAppearance.c(context, this.a, this.b);
                b_2 delegate = this.e.get();
                if (delegate != null) {
                    this.a.drawableState = delegate.getState();
                }
                textAppearance.b(context, this.a, this.b);
                this.d = true;
            }
            b_2 delegate2 = this.e.get();
            if (delegate2 != null) {
                delegate2.a();
                delegate2.onStateChange(delegate2.getState());
            }
        }
    }

    public void a(b_2 delegate) {
        this.e = new WeakReference<>(delegate);
    }

    public void a(boolean dirty) {
        this.d = dirty;
    }

    public TextPaint b() {
        return this.a;
    }
}
