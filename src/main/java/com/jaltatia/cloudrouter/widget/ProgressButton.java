package com.jaltatia.cloudrouter.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

/**
 * Text view whose background fills from the left with the progress, 0 to 100.
 */
public class ProgressButton extends TextView {

    private Paint progressPaint;
    private float progress = 0;
    private ValueAnimator progressAnimator;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.blue_light));
        progressPaint.setAntiAlias(true);
    }

    /**
     * With immediately set, a running animation is stopped and the fill jumps to progress.
     */
    public void setProgress(float progress, boolean immediately) {
        if (immediately && progressAnimator != null) {
            progressAnimator.cancel();
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * Moves the fill from its current value to progress over duration milliseconds.
     */
    public void setProgress(int progress, int duration) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(this.progress, progress);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ProgressButton.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill goes under the text, which the superclass draws last.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        super.onDraw(canvas);
    }
}
