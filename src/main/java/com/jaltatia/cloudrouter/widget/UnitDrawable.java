/*
 * Draws one line of text as a Drawable whose size comes from the measured text, so a host view can
 * lay it out like an icon. The constructor and setText set the bounds from getIntrinsicWidth and
 * getIntrinsicHeight, which both read the shared Paint. draw then places the baseline one ascent
 * below the top of the bounds.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A short unit text (e.g. "KB/s") drawn as a drawable, to sit at the end of an edit field.
 */
public class UnitDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public UnitDrawable(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        // Text starts empty, so the first bounds are zero wide and one line of the font tall;
        // without this call the bounds would stay all zero until setText.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    public void setText(String text) {
        this.text = text;
        // The width depends on the text, so the bounds are recomputed before the redraw is
        // requested.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        invalidateSelf();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the last partly covered pixel column stays inside the bounds; a measured
        // width of 31.2 gives 32.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height; ascent -13.0 and
        // descent 3.5 give 16.5, rounded up to 17.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Adding the ascent's magnitude to the top moves the baseline down so the tops of tall
        // glyphs meet bounds.top.
        canvas.drawText(text, bounds.left, bounds.top - paint.getFontMetrics().ascent, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
