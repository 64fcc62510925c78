package com.jaltatia.cloudrouter.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the animated progress views. The constructor runs parseAttributes and then initPaints.
 * Each frame draws drawFrame and, with showProgressText, the view's content description at the
 * point calcIndicatorPosition gives. The animation runs while the view is shown and attached.
 */
public abstract class AnimatedProgressBase extends View {

    protected Paint textPaint;
    protected Paint patternPaint;
    protected int textColor;
    protected int textSize;
    protected boolean showProgressText;
    protected ValueAnimator progressAnimator;

    public AnimatedProgressBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        initPaints();
    }

    protected abstract void parseAttributes(Context context, AttributeSet attrs);

    protected abstract void initPaints();

    protected abstract void drawFrame(Canvas canvas);

    /**
     * Returns {x, y} of the top left corner of a text of the given size.
     */
    protected abstract float[] calcIndicatorPosition(float textWidth, float textHeight);

    protected abstract void startAnimation();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
        CharSequence text = getContentDescription();
        if (showProgressText && text != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = metrics.descent - metrics.ascent;
            float[] position = calcIndicatorPosition(textPaint.measureText(text.toString()), textHeight);
            // drawText takes the baseline, which lies -ascent below the top.
            canvas.drawText(text.toString(), position[0], position[1] - metrics.ascent, textPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /**
     * Runs the animation only while the view can be seen, so a hidden bar costs no frames.
     */
    private void updateAnimation() {
        if (isShown() && isAttachedToWindow()) {
            startAnimation();
        } else if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }
}
