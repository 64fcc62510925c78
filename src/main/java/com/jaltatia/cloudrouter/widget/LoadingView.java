package com.jaltatia.cloudrouter.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

/**
 * Loading indicator placed in a layout: a turning image with an optional text below it. It starts
 * hidden. While it is shown it takes the touches, so the views under it cannot be used. The
 * overloads that take an Activity post their work with runOnUiThread, so they may be called from
 * any thread.
 */
public class LoadingView extends LinearLayout {

    private ImageView loadingImage;
    private TextView loadingText;
    private boolean loading = false;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        loadingImage = new ImageView(context);
        loadingImage.setImageResource(R.drawable.title_bar_loading);
        addView(loadingImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        loadingText = new TextView(context);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setVisibility(View.GONE);
        addView(loadingText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Shows the view and turns the image. Must run on the UI thread.
     */
    public void startLoading() {
        loading = true;
        setVisibility(View.VISIBLE);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.round_loading));
    }

    public void startLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLoading();
            }
        });
    }

    /**
     * Shows the string textId below the image while loading.
     */
    public void startLoading(Activity activity, final int textId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingText(getContext().getString(textId));
                startLoading();
            }
        });
    }

    /**
     * Stops the image and hides the view. Must run on the UI thread.
     */
    public void stopLoading() {
        loading = false;
        loadingImage.clearAnimation();
        setVisibility(View.GONE);
    }

    public void stopLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
    }

    /**
     * A null text hides the text line.
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
        loadingText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setLoadingText(Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingText(text);
            }
        });
    }
}
