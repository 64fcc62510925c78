/*
 * Indeterminate progress bar that draws three slanted parallelogram blocks in a row and fades them
 * in and out one after another. An endless ValueAnimator writes a per-block alpha into alphas and
 * invalidates the view. drawFrame then paints each block in white and again in the pattern colour
 * at that alpha. The base class hooks are filled in here for attribute parsing, paint setup,
 * drawing, and the text position, which is centred below the blocks.
 */
package com.jaltatia.cloudrouter.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinearProgressBar extends AnimatedProgressBase {
    protected Paint whitePaint;
    private float patternOffset, patternSpace;
    private float patternHeight;
    /**
     * Current alpha of each block, indexed 0 to 2. drawPatterns reads all three, so
     * parseAttributes fills the list with zeros before any frame.
     */
    private List<Integer> alphas;
    private int patternColor;
    private float textMarginTop;

    /**
     * Five phases of 8 animator units each: fade in, hold, fade out, then two hidden phases. Phase
     * k goes from fromAlphas[k] to toAlphas[k].
     */
    private int[] fromAlphas = {0, 255, 255, 0, 0};
    private int[] toAlphas = {255, 255, 0, 0, 0};

    public LinearProgressBar(Context context) {
        this(context, null);
    }

    public LinearProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private synchronized void drawPatterns(Canvas canvas) {
        // Each block gets an equal share of the padded width left after the slant offset and two
        // gaps. For example, width 330, no padding, offset 30 and space 15 give (330 - 30 - 30) /
        // 3 = 90.
        float patternWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - patternOffset - 2 * patternSpace) / 3.0f;

        for (int i = 0; i < 3; i++) {
            patternPaint.setAlpha(alphas.get(i));
            // With those numbers the top-left corners sit at 30, 135 and 240. The last top edge
            // ends at 330 and the first bottom edge starts at 0, so the slanted row fills the
            // width exactly.
            float patternLeft = getPaddingLeft() + patternOffset + i * patternWidth + i * patternSpace;
            Path pattern = new Path();
            // The bottom edge is shifted left by patternOffset, so each block's top lies to the
            // right of its bottom.
            pattern.moveTo(patternLeft, getPaddingTop());
            pattern.lineTo(patternLeft - patternOffset, getPaddingTop() + patternHeight);
            pattern.lineTo(patternLeft - patternOffset + patternWidth, getPaddingTop() + patternHeight);
            pattern.lineTo(patternLeft + patternWidth, getPaddingTop());
            pattern.close();
            // The white fill under each block makes a faded block blend toward white rather than
            // toward whatever is behind the view.
            canvas.drawPath(pattern, whitePaint);
            canvas.drawPath(pattern, patternPaint);
        }
    }

    @Override
    protected void initPaints() {
        // The setAlpha call in drawPatterns overrides the alpha of patternColor on every frame.
        patternPaint = new Paint();
        patternPaint.setStyle(Paint.Style.FILL);
        patternPaint.setColor(patternColor);
        patternPaint.setAntiAlias(true);

        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(getContext().getResources().getColor(R.color.white));
        whitePaint.setAntiAlias(true);

        // initPaints reads patternColor, textColor and textSize, so it must run after
        // parseAttributes for XML values to take effect.
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStrokeWidth(0);
    }

    @Override
    protected void parseAttributes(Context context, AttributeSet attrs) {
        alphas = new ArrayList<>(3);
        Collections.addAll(alphas, 0, 0, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.LinearProgressBar);
        patternColor = getResources().getColor(R.color.text_blue_dark);
        patternHeight = getResources().getDimension(R.dimen.linear_progress_default_pattern_height);
        patternOffset = getResources().getDimension(R.dimen.linear_progress_default_pattern_offset);
        patternSpace = getResources().getDimension(R.dimen.linear_progress_default_pattern_space);
        textMarginTop = getResources().getDimension(R.dimen.linear_progress_default_text_margin_top);
        // Only attributes present in XML are visited. An absent pattern or margin attribute keeps
        // the resource default set above; the text attributes keep their existing values.
        for (int i = 0; i < a.length(); i++) {
            int attrIndex = a.getIndex(i);
            // Cases are positions in StyleableAttrs.LinearProgressBar; any index not listed here,
            // such as 1, is skipped.
            switch (attrIndex) {
                case 5:
                    patternColor = a.getColor(attrIndex, getResources().getColor(R.color.text_blue_dark));
                    break;
                case 4:
                    // The cast truncates the pixel size to a whole number.
                    textSize = (int) a.getDimension(attrIndex, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics()));
                    break;
                case 0:
                    showProgressText = a.getBoolean(attrIndex, true);
                    break;
                case 2:
                    textColor = a.getColor(attrIndex, Color.parseColor("#FFFFFF"));
                    break;
                case 6:
                    patternHeight = a.getDimension(attrIndex, getResources().getDimension(R.dimen.linear_progress_default_pattern_height));
                    break;
                case 7:
                    patternOffset = a.getDimension(attrIndex, getResources().getDimension(R.dimen.linear_progress_default_pattern_offset));
                    break;
                case 8:
                    patternSpace = a.getDimension(attrIndex, getResources().getDimension(R.dimen.linear_progress_default_pattern_space));
                    break;
                case 3:
                    textMarginTop = a.getDimension(attrIndex, getResources().getDimension(R.dimen.linear_progress_default_text_margin_top));
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        drawPatterns(canvas);
    }

    @Override
    protected float[] calcIndicatorPosition(float textWidth, float textHeight) {
        // The y value sits textMarginTop below the bottom of the blocks. x centres the text, and
        // getWidth()/2 uses integer division: width 331 and text width 100 give 165 - 50 = 115.
        float marginToBottom = getPaddingTop() + patternHeight + textMarginTop;
        float x = getWidth() / 2 - textWidth / 2f;
        return new float[]{
                x, marginToBottom
        };
    }

    @Override
    protected void startAnimation() {
        // A running animator is left alone; a stopped one is reused and restarted rather than
        // rebuilt.
        if (progressAnimator != null) {
            if (progressAnimator.isRunning()) {
                return;
            }
        } else {
            // 40 units over 2000 ms means each 8-unit phase lasts 400 ms.
            progressAnimator = ValueAnimator.ofFloat(0, 40);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    for (int i = 0; i < 3; i++) {
                        // Block i lags block i-1 by one phase. Take value 10: block 0 gets 50 % 40
                        // = 10, phase 1, alpha 255. Block 1 gets 42 % 40 = 2, phase 0, progress
                        // 0.25, alpha 63. Block 2 gets 34, phase 4, alpha 0.
                        int offsetTime = (int) (value + 40 - 8 * i) % 40;
                        // offsetTime stays within 0..39, so fromIndex is 0..4, always inside both
                        // five-entry arrays. The int cast makes progress move in eighths, so alpha
                        // changes in steps.
                        int fromIndex = offsetTime / 8;
                        float progress = (float) (offsetTime % 8) / (float) 8;
                        int fromAlpha = fromAlphas[fromIndex];
                        int toAlpha = toAlphas[fromIndex];
                        int alpha = (int) (fromAlpha + (toAlpha - fromAlpha) * progress);
                        alphas.set(i, alpha);
                    }
                    invalidate();
                }
            });
            progressAnimator.setDuration(2000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            // Repeats without end, restarting from 0 at each 2-second cycle.
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        progressAnimator.start();
    }


}
