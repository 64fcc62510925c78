/*
 * Draws a column of text items around a selected index and turns vertical drags into index
 * changes. selectedPosition and scrollOffset are the shared state. onTouchEvent moves scrollOffset
 * with the finger and carries whole item heights into selectedPosition, and onDraw paints the rows
 * near the selection, flat or on a cylinder when curved. On lift or cancel the offset is reset,
 * and the listener hears of the new position only if it differs from the one at touch-down.
 */
package com.jaltatia.reactnative.rctnativeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items with the selected one in the middle row. Dragging turns the wheel; when
 * the finger lifts it rests on the middle item and reports it if that item changed.
 */
public class WheelPickerView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPickerView picker, Object data, int position);
    }

    /**
     * Sets both the measured height of five item heights and the radius used in curved mode.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int selectedPosition;
    /**
     * How far, in pixels, the wheel is turned past the selected item; positive shows later items.
     */
    private float scrollOffset;
    private float lastY;
    private int positionAtDown;
    private boolean curved;
    private boolean cyclic;
    /**
     * 0 centres the items, 1 aligns them left and 2 right.
     */
    private int itemAlign;
    private String itemSubText;
    private OnItemSelectedListener listener;

    public WheelPickerView(Context context) {
        super(context);
        // The text size is 18 scaled by screen density, and the item height follows from it.
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<?> data) {
        // null is replaced by an empty list so data.size() works here and in drawing; the old
        // selection is then clamped to the new size.
        this.data = data == null ? new ArrayList<>() : data;
        setSelectedItemPosition(selectedPosition);
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemAlign(int itemAlign) {
        this.itemAlign = itemAlign;
        invalidate();
    }

    /**
     * Shown after the middle item, e.g. a unit.
     */
    public void setItemSubText(String itemSubText) {
        this.itemSubText = itemSubText;
        invalidate();
    }

    /**
     * Moves the wheel without reporting it. A position outside the data is brought to the nearest
     * end.
     */
    public void setSelectedItemPosition(int position) {
        // With 10 items, 12 becomes 9 and -3 becomes 0. With no data, min gives -1 and max lifts
        // it to 0, so selectedPosition is 0 with no item behind it; onDraw and onTouchEvent return
        // early on empty data.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float getItemHeight() {
        // Each row takes 1.8 times the font's line spacing at the current text size.
        return paint.getFontSpacing() * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for VISIBLE_ITEMS rows plus padding; resolveSize lets an exact or smaller parent
        // size win.
        int height = (int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = data.size();
        if (size == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // Chosen so half the cylinder's circumference, pi times radius, equals VISIBLE_ITEMS item
        // heights; a quarter turn is then 2.5 item heights from the centre.
        float radius = itemHeight * VISIBLE_ITEMS / (float) Math.PI;
        float x;
        if (itemAlign == 1) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (itemAlign == 2) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        float baseTextSize = paint.getTextSize();
        // half is 3 for five visible items, so seven rows are tried; the extra row on each side
        // fills in while the wheel is part-way through a scroll.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selectedPosition + i;
            if (cyclic) {
                // floorMod wraps negatives upward: with 10 items index -1 becomes 9.
                index = Math.floorMod(index, size);
            } else if (index < 0 || index >= size) {
                continue;
            }
            // Offset of the row from the centre; with itemHeight 50 and scrollOffset 20, row i =
            // -1 sits at -70 and the selected row at -20.
            float distance = i * itemHeight - scrollOffset;
            float y;
            float scale;
            if (curved) {
                double angle = distance / radius;
                // Rows at or beyond a quarter turn would face away from the viewer and are not
                // drawn.
                if (Math.abs(angle) >= Math.PI / 2) {
                    continue;
                }
                // sin projects the arc onto the screen and cos shrinks text towards the edges; a
                // row at an angle of pi/4 sits 0.707 radius from the centre at 0.707 of the base
                // size.
                y = centerY + (float) (radius * Math.sin(angle));
                scale = (float) Math.cos(angle);
            } else {
                y = centerY + distance;
                scale = 1f;
            }
            String text = String.valueOf(data.get(index));
            if (i == 0 && itemSubText != null && itemSubText.length() > 0) {
                text = text + " " + itemSubText;
            }
            // Fades linearly to zero at half rows from the centre, then the next lines floor it at
            // 20%; with half 3, a row 1.5 rows away gets fade 0.5 and alpha 127.
            float fade = Math.max(0f, 1f - Math.abs(distance) / (itemHeight * half));
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * Math.max(0.2f, fade)));
            paint.setTextSize(baseTextSize * scale);
            // Subtracting the mean of ascent and descent centres the glyphs vertically on y rather
            // than putting the baseline there.
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        // Restores the base size because getItemHeight and the next draw read it from the same
        // paint.
        paint.setTextSize(baseTextSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go elsewhere; with no data the modulo steps below would
        // divide by zero.
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Remembered so the lift can report only a real change of item.
                positionAtDown = selectedPosition;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes lastY minus the new y positive, which turns toward
                // later items.
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                // Each time the offset passes half an item, the selection moves one item on and a
                // full item height is taken off; with itemHeight 50, offset 80 becomes the next
                // index with offset 30. Without cyclic, it stops at the last item.
                while (scrollOffset > itemHeight / 2 && (cyclic || selectedPosition < data.size() - 1)) {
                    selectedPosition = (selectedPosition + 1) % data.size();
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2 && (cyclic || selectedPosition > 0)) {
                    // Adding data.size() before the remainder keeps the index non-negative when a
                    // cyclic wheel steps back from 0.
                    selectedPosition = (selectedPosition - 1 + data.size()) % data.size();
                    scrollOffset += itemHeight;
                }
                // The wheel stops at either end unless it is cyclic.
                if (!cyclic) {
                    if (selectedPosition == 0) {
                        // At the first item a negative offset would show rows above it, so it is
                        // cut to 0; the last item is clamped the same way in the other direction.
                        scrollOffset = Math.max(scrollOffset, 0);
                    }
                    if (selectedPosition == data.size() - 1) {
                        scrollOffset = Math.min(scrollOffset, 0);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps to the middle item with no animation.
                scrollOffset = 0;
                invalidate();
                if (selectedPosition != positionAtDown && listener != null) {
                    // Reports the item and its index only after the redraw has been requested.
                    listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
