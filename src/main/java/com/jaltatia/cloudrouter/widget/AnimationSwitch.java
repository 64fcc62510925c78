/*
 * Switch-like view made of two stacked images from an inflated layout. setChecked swaps both
 * images to their on or off drawables at once, while the round thumb slides sideways in a short
 * translation animation. No checked state is stored, so the thumb's current translation is the
 * only trace of the last call.
 */
package com.jaltatia.cloudrouter.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

public class AnimationSwitch extends RelativeLayout {

    private View rootView;
    private ImageView circleImage;
    private ImageView backgroundImage;
    /**
     * Distance in dp that the thumb slides when checked. It is converted to pixels each time the
     * animation is built.
     */
    private int thumbTravel = 22;
    private int animationDuration = 200;

    public AnimationSwitch(Context context) {
        this(context, null);
    }

    public AnimationSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getInflateID is called from this constructor, before a subclass's own fields are
        // initialised, so an override must return a constant. The layout it names must contain
        // both image ids looked up below.
        rootView = LayoutInflater.from(context).inflate(getInflateID(), this, true);
        backgroundImage = (ImageView) rootView.findViewById(R.id.animation_switch_bg_iv);
        circleImage = (ImageView) rootView.findViewById(R.id.animation_switch_circle_iv);
    }

    protected int getInflateID(){
        return R.layout.view_animation_switch;
    }

    public void setChecked(boolean isChecked){
        ObjectAnimator circleAnimator = null;
        if (isChecked){

            // Given a single value, ObjectAnimator takes the view's current translationX as the
            // start. Repeated calls therefore move the thumb from wherever it is, e.g. from 0 to
            // 22dp, which is 44px at density 2.
            circleAnimator = ObjectAnimator.ofFloat(circleImage,
                                "translationX", ViewUtils.dpToPx(MainApplication.getAppContext(), thumbTravel));
            backgroundImage.setImageResource(R.drawable.switch_bg_on);
            circleImage.setImageResource(R.drawable.switch_circle_on);
        } else {
            circleAnimator = ObjectAnimator.ofFloat(circleImage,
                                "translationX", 0);
            backgroundImage.setImageResource(R.drawable.switch_bg_off);
            circleImage.setImageResource(R.drawable.switch_circle_off);
        }

        circleAnimator.setDuration(animationDuration);
        circleAnimator.start();
    }
}
