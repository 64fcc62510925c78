/*
 * A two-state switch view that draws one of two background bitmaps with a round thumb on top and
 * lets the user flip it by tapping or dragging. onTouch records the press and drag position in
 * shared fields, and onDraw reads them to place the thumb. On release, onTouch settles turnOn,
 * calls the change listener and requests a redraw. Its size comes from the off background bitmap
 * plus padding unless the parent fixes it.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jaltatia.cloudrouter.R;

public class SlipButton extends View implements View.OnTouchListener {

    private boolean turnOn = false;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is set, onDraw
     * follows touchX instead of turnOn.
     */
    private boolean touching = false;

    /**
     * Both are x positions in view coordinates. downX is fixed at the press, and touchX follows
     * each move.
     */
    private float downX, touchX;

    private Bitmap onBitmap, offBitmap,
            thumbOnBitmap, thumbOffBitmap;

    private Rect thumbOnRect, thumbOffRect;

    private OnChangedListener changeListener;

    private boolean hasListener = false;

    public SlipButton(Context context) {
        super(context);
        initBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    /**
     * Under EXACTLY the parent's size is used as given. Otherwise the height is the background
     * height plus vertical padding, and under AT_MOST it is capped at the parent's limit.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            result = offBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Must run before any measure, draw or touch, because all of them read these bitmaps and
     * rects.
     */
    private void initBitmaps() {
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bg_on);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bg_off);
        thumbOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_circle_on);
        thumbOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_circle_off);

        // Both thumb rects use the on-thumb's size. The off rect sits at the left edge, and the on
        // rect is right-aligned to the background width.
        thumbOffRect = new Rect(0, 0, thumbOnBitmap.getWidth(), thumbOnBitmap.getHeight());
        thumbOnRect = new Rect(
                offBitmap.getWidth() - thumbOnBitmap.getWidth(), 0,
                offBitmap.getWidth(), thumbOnBitmap.getHeight()
        );

        setOnTouchListener(this);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            result = offBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public boolean getTurnOn() {
        return turnOn;
    }

    /**
     * While dragging, the background flips at half the on-bitmap width. The thumb is centred on
     * touchX and then clamped into the track.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        float touchLeft;
        if (touching) {
            Bitmap curBitmap;
            // For example, with a background 100 wide and a thumb 40 wide, touchX 70 gives the on
            // background and touchLeft 50.
            if (touchX < (onBitmap.getWidth() / 2)) {
                curBitmap = offBitmap;
            } else {
                curBitmap = onBitmap;
            }
            canvas.drawBitmap(curBitmap, matrix, null);
            if (touchX >= onBitmap.getWidth()) {
                touchLeft = onBitmap.getWidth() - (thumbOnBitmap.getWidth() / 2);
            } else {
                touchLeft = touchX - (thumbOnBitmap.getWidth() / 2);
            }
        } else {
            Bitmap curBitmap;
            if (turnOn) {
                curBitmap = onBitmap;
                touchLeft = thumbOnRect.left;
            } else {
                curBitmap = offBitmap;
                touchLeft = thumbOffRect.left;
            }
            canvas.drawBitmap(curBitmap, matrix, null);
        }
        // Continuing the example, the clamp range is 0 to 60, so 50 stays put, 80 becomes 60 and
        // -10 becomes 0.
        if (touchLeft < 0) {
            touchLeft = 0;
        } else if (touchLeft >= onBitmap.getWidth() - thumbOnBitmap.getWidth()) {
            touchLeft = onBitmap.getWidth() - thumbOnBitmap.getWidth();
        }
        Bitmap thumb;
        // The thumb image follows the committed state, not the drag position, so it changes only
        // after release.
        if (turnOn) {
            thumb = thumbOnBitmap;
        } else {
            thumb = thumbOffBitmap;
        }
        canvas.drawBitmap(thumb, touchLeft, 0, null);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * While disabled, touches return false and the state is left alone. Every handled event ends
     * in invalidate so the thumb is redrawn.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
            // A release within the touch slop toggles the state; after a drag the state follows
            // the side the pointer ended on. The listener is called only when one was set and the
            // state actually differs.
            case MotionEvent.ACTION_UP:
                touching = false;
                boolean last = turnOn;
                measure(0, 0);
                if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    turnOn = !turnOn;
                } else {
                    // With an off background 100 wide, the midpoint is (0 + 100) / 2 = 50.
                    // Releasing at x 60 after a drag turns it on.
                    turnOn = event.getX() >= (thumbOffRect.left + thumbOnRect.right) / 2;
                }
                if (hasListener) {
                    if (last != turnOn) {
                        if (changeListener != null) {
                            changeListener.onChanged(turnOn);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A press outside the background bitmap returns false before any drag state is
                // set, so the view does not claim the touch.
                if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
                    return false;
                }
                touching = true;
                downX = event.getX();
                touchX = downX;
                break;
            case MotionEvent.ACTION_CANCEL:
                // snap to whichever side the pointer ended nearer to
                int leftValue = thumbOffRect.left;
                int rightValue = thumbOnRect.right;
                int newTouchX = (leftValue + rightValue) / 2;
                touching = false;
                boolean lastState = turnOn;
                measure(0, 0);
                onBitmap.getWidth();
                if (event.getX() >= newTouchX) {
                    turnOn = true;
                } else {
                    turnOn = false;
                }
                if (hasListener) {
                    if (lastState != turnOn) {
                        if (changeListener != null) {
                            changeListener.onChanged(turnOn);
                        }
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * hasListener becomes true even for a null listener. The null check before onChanged skips the
     * call in that case.
     */
    public void setOnChangedListener(OnChangedListener listener) {
        hasListener = true;
        changeListener = listener;
    }

    /**
     * Changes the state and redraws without calling the change listener.
     */
    public void setTurnOn(boolean setOn) {
        this.turnOn = setOn;
        invalidate();
    }

    public interface OnChangedListener {
        void onChanged(boolean on);
    }

}
